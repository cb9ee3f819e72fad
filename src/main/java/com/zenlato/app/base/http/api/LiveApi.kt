/*
 * Declares Retrofit endpoints for live streaming. The anchor side sits under /live/pusher:
 * verification, opening a room for a push URL, confirming and closing it, and binding and
 * explaining goods. The viewer side sits under /live/player: listing, joining, liking, leaving and
 * requesting explanations. Gifts, group buys, coupons and fan badges are declared here too. Every
 * call sends needAccessToken: true except liveRoomListAsync and productListAsync. Room ids are
 * Long in paths but Int in query parameters. Path values bind by name, so productId can come first
 * although each URL puts roomId first. Callers that omit isTmpUser send true, and those that omit
 * len send 10.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.CheckLiveResult
import com.zenlato.app.base.bean.CreateRoomResult
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.LivePushUrl
import com.zenlato.app.base.bean.MobileVerifyResult
import com.zenlato.app.base.bean.SendVerifyMobileResult
import com.zenlato.app.base.bean.VerifyFaceResult
import com.zenlato.app.base.bean.VerifyNameResult
import com.zenlato.app.base.bean.media.CloseLiveResult
import com.zenlato.app.base.bean.media.JoinLiveFanGroup
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.media.LiveFanBrand
import com.zenlato.app.base.bean.media.LiveFanData
import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.bean.media.LiveLevelRule
import com.zenlato.app.base.bean.media.LiveRoomHistoryInfo
import com.zenlato.app.base.bean.mine.GiftPresentResult
import com.zenlato.app.base.bean.mine.UserRemain
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.entity.LiveRoom
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 创建直播
 * 回调创建成功
 * 关闭直播
 * 主播直播加载商品
 * 直播绑定商品
 * 点赞次数请求
 * 进入直播间
 * 观众直播加载商品
 * 讲解
 * 退出直播间
 * 请求讲解
 * 获取礼品列表
 * 观众送礼
 * 获取直播状态
 * 进入直播间获取券的信息
 * 关注并领券
 * 查询优惠券信息
 * 修改直播间粉丝牌样式
 * 直播间发优惠券
 */
interface LiveApi {

    /**
     * 直播间列表
     */
    @GET("/live/player/list")
    suspend fun liveRoomListAsync(@Query("pn") pn: Int, @Query("ps") ps: Int
    ): BaseResult<List<LiveRoom>>

    /**
     * 发送验证码短信
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/verify/sms/send")
    suspend fun sendVerifyMobileAsync(): BaseResult<SendVerifyMobileResult>

    /**
     * 验证短信验证码
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/verify/sms/{codeId}")
    suspend fun verifyMobileAsync(@Path("codeId") codeId: Int,
                                  @Query("code") code: String): BaseResult<MobileVerifyResult>


    /**
     * 人脸检测
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/verify/face/{verifyId}")
    suspend fun verifyFaceAsync(@Path("verifyId") verifyId: Long): BaseResult<VerifyFaceResult>

    /**
     * 身份证信息确认
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/verify/cardid/{verifyId}")
    suspend fun verifyIDCardAsync(@Path("verifyId") verifyId: Long,
                                  @Query("name") name: String,
                                  @Query("cardno") cardno: String,
    ): BaseResult<VerifyNameResult>

    /**
     * 开启直播获取推流地址
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/open")
    suspend fun livePushUrlAsync(@Query("img") cover: String,
                                 @Query("title") title: String): BaseResult<LivePushUrl>


    /**
     * 回调创建成功
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/opened/{roomId}")
    suspend fun createRoomSuccessAsync(@Path("roomId") roomId: Long): BaseResult<CreateRoomResult>

    /**
     * 关闭直播
     */
    @DELETE("/live/pusher/close/{roomId}")
    @Headers("needAccessToken: true")
    suspend fun closeLiveRoomAsync(@Path("roomId") roomId: Long): BaseResult<CloseLiveResult>

    /**
     * 获取直播间商品列表
     */
    @GET("/live/pusher/goods/list/{roomId}")
    @Headers("needAccessToken: true")
    suspend fun liveRoomProductListAsync(@Path("roomId") roomId: Long): BaseResult<List<LiveExplainGood>>

    /**
     * Uses the same URL, verb and header as liveRoomProductListAsync. The only difference is that
     * the converter maps each list element into LiveExplainGood1 instead of LiveExplainGood. Any
     * change to the path or header must be made on both methods to keep them reaching one
     * endpoint.
     */
    @GET("/live/pusher/goods/list/{roomId}")
    @Headers("needAccessToken: true")
    suspend fun liveRoomProductListAsync1(@Path("roomId") roomId: Long): BaseResult<List<LiveExplainGood1>>

    /**
     * 绑定商品
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/goods/{roomId}/{goodsId}")
    suspend fun bindProductToLiveRoomAsync(@Path("goodsId") productId: Long, @Path("roomId") roomId: Long): BaseResult<Any>

    /**
     * 直播间点赞
     */
    @Headers("needAccessToken: true")
    @PUT("/live/player/like/{roomId}")
    suspend fun dianzanAsync(@Path("roomId") roomId: Long, @Query("count") count: Int): BaseResult<Any>

    /**
     * 加入直播间
     */
    @Headers("needAccessToken: true")
    @POST("/live/player/join/{roomId}")
    suspend fun enterLiveRoomAsync(@Path("roomId") roomId: Long, @Query(("isTmpUser")) isTmpUser: Boolean = true
    ): BaseResult<EnterRoomResult>

    /**
     * 退出直播间
     */
    @Headers("needAccessToken: true")
    @POST("/live/player/out/{roomId}")
    suspend fun exitLiveRoomAsync(@Path("roomId") roomId: Long): BaseResult<Any>

    /**
     * 讲解商品
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/goods/explain/{roomId}/{goodsId}")
    suspend fun explainAsync(@Path("goodsId") productId: Long, @Path("roomId") roomId: Long): BaseResult<Any>

    /**
     * 请求讲解
     */
    @Headers("needAccessToken: true")
    @POST("/live/player/explain/req/{roomId}/{goodsId}")
    suspend fun requestExplainAsync(@Path("goodsId") productId: Long, @Path("roomId") roomId: Long): BaseResult<Any>

    /**
     * 获取礼物列表
     */
    @GET("/gift/list")
    @Headers("needAccessToken: true")
    suspend fun giftListAsync() : BaseResult<List<LiveGift>>

    /**
     * 店铺商品列表
     */
    @GET("/shop/goods/{shopId}")
    suspend fun productListAsync(@Path("shopId") shopId: Long, @Query("startId") startId: Int, @Query("len") len: Int =10) : BaseResult<List<StoreHomeInfo.Good>>

    /**
     * 观众送礼
     */
    @Headers("needAccessToken: true")
    @POST("/gift/gift")
    suspend fun giftPresentAsync(@Body body:RequestBody) : BaseResult<GiftPresentResult>

    /**
     * 我的资产
     * /my/asset
     */
    @GET("/my/asset")
    @Headers("needAccessToken: true")
    suspend fun remainAsync() : BaseResult<UserRemain>


    /**
     * 直播间组合商品
     */
    @Headers("needAccessToken: true")
    @POST("/groupon/found/{roomId}")
    suspend fun discountAsync(@Body body:RequestBody, @Path("roomId") roomId: Long) : BaseResult<LiveDiscount>

    /**
     * 直播间组合商品信息
     */
    @GET("/groupon/groupon/info/{roomId}")
    @Headers("needAccessToken: true")
    suspend fun discountInfoAsync(@Path("roomId") roomId: Long) : BaseResult<LiveDiscount>

    /**
     * 直播间观众组合商品列表
     */
    @GET("/live/pusher/groupon/list/{roomId}")
    @Headers("needAccessToken: true")
    suspend fun discountListAsync(@Path("roomId") roomId: Long) : BaseResult<List<LiveDiscount>>


    /**
     * 查询直播间数据库是否存在数据
     * /live/pusher/check/room/status
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/check/room/status")
    suspend fun isLiving() : BaseResult<CheckLiveResult>

    /**
     * 进入直播间获取券的信息
     * /live/pusher/coupon/info
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/coupon/info")
    suspend fun queryCouponInfo(@Query("roomId") roomId: Int) : BaseResult<EnterRoomResult.CouponInfo>


    /**
     * 关注并领券
     * /coupon/subscribe/receive
     */
    @Headers("needAccessToken: true")
    @POST("/coupon/subscribe/receive")
    suspend fun followAndGetCoupon(@Query("followUserId") followUserId: Int) : BaseResult<Any>


    /**
     * 直接点领券
     * /coupon/receive
     */
    @Headers("needAccessToken: true")
    @POST("/coupon/receive")
    suspend fun getCoupon(@Query("couponId") couponId: Int) : BaseResult<Any>

    /**
     * 修改直播间粉丝牌样式
     * /live/fans/brand
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/brand")
    suspend fun setLiveFanBrand(@Query("roomId") roomId: Int,
                                @Query("content") content: String) : BaseResult<Any>

    /**
     * 获取粉丝牌信息
     * /live/fans/brand/info
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/brand/info")
    suspend fun liveFanBrand(@Query("roomId") roomId: Int) : BaseResult<LiveFanBrand>

    /**
     * 获取粉丝等级规则
     * live/fans/grade/info
     */
    @Headers("needAccessToken: true")
    @POST("live/fans/grade/info")
    suspend fun liveLevelRule(@Query("roomId") roomId: Int) : BaseResult<LiveLevelRule>

    /**
     * 获取当前用户的粉丝等级信息
     * /live/fans/user/info
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/user/info")
    suspend fun userLevelInfo(@Query("roomId") roomId: Int) : BaseResult<LiveLevelRule>

    /**
     * 加入直播间粉丝团
     * /live/fans/join/group
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/join/group")
    suspend fun joinLiveFanGroup(@Query("roomId") roomId: Int) : BaseResult<JoinLiveFanGroup>

    /**
     * 获取粉丝团信息
     * /live/fans/group/info
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/group/info")
    suspend fun fanGroupInfo(@Query("roomId") roomId: Int) : BaseResult<JoinLiveFanGroup>

    /**
     * 获取粉丝列表
     * /live/fans/list
     */
    @Headers("needAccessToken: true")
    @POST("/live/fans/list")
    suspend fun liveFanList(@Query("pn") pn: Int,
                            @Query("ps") ps: Int,
                            @Query("roomId") roomId: Int,
                            @Query("type") type: Int

    ) : BaseResult<LiveFanData>

    /**
     * 查看历史合作直播数据
     * /live/pusher/room/info
     */
    @Headers("needAccessToken: true")
    @POST("/live/pusher/room/info")
    suspend fun liveRoomHistoryInfo() : BaseResult<LiveRoomHistoryInfo>

    /**
     * 直播间发优惠券
     * /coupon/create
     */
    @Headers("needAccessToken: true")
    @POST("/coupon/create")
    suspend fun createLiveCoupon(@QueryMap params: Map<String, Int>) : BaseResult<Any>

    /**
     * 举报
     */
    @Headers("needAccessToken: true")
    @POST("/base/report")
    suspend fun warnAsync(@Body body: RequestBody
    ): BaseResult<Any>

}
