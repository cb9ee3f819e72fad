/*
 * Declares Retrofit endpoints for user accounts: profile, earnings and bills, follows, fans and
 * block lists, user videos, withdrawal, Alipay binding, transaction-password steps, unsubscribe
 * and coupons. Calls come in two styles: suspend functions that return BaseResult directly, and
 * plain functions returning a Deferred that callers must await. Requests marked
 * needAccessToken:true carry that header, while the profile, fan, follow-list and video-list
 * lookups by userId carry none. Several lists page with pn and ps rather than pn and len.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.OrderSummary
import com.zenlato.app.base.bean.login.ResponseSmsCode
import com.zenlato.app.base.bean.mine.ApplyShopPhone
import com.zenlato.app.base.bean.mine.FanInfo
import com.zenlato.app.base.bean.mine.FollowResult
import com.zenlato.app.base.bean.mine.UnSubscribeInfo
import com.zenlato.app.base.bean.mine.UnSubscribeResult
import com.zenlato.app.base.bean.mine.UserAccountInfo
import com.zenlato.app.base.bean.mine.UserBill
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.user.UserInfo
import com.zenlato.app.base.entity.MyVideo
import kotlinx.coroutines.Deferred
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

interface UserApi {
    /**
     * Returns a Deferred instead of suspending; callers await() it to get the parsed UserInfo.
     */
    @GET("/my/info/{userId}")
    fun userInfoAsync(@Path("userId") userId: Long): Deferred<BaseResult<UserInfo>>

    @Headers("needAccessToken:true")
    @GET("/my/earnings")
    fun userAccountInfoAsync(): Deferred<BaseResult<UserAccountInfo>>

    /**
     * The defaults ask for page 0 with 50 entries, a larger page than the other lists here.
     */
    @GET("/my/tran")
    @Headers("needAccessToken:true")
    fun billListAsync(@Query("pn") page: Int = 0, @Query("len") len: Int = 50): Deferred<BaseResult<List<UserBill>>>

    /**  修改用户信息
     */
    @Headers("needAccessToken:true")
    @PUT("/my/info/edit")
    suspend fun updateUserInfoAsync(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): BaseResult<Any>


    @GET("/order/summary")
    @Headers("needAccessToken:true")
    suspend fun orderNumberInfoAsync(): BaseResult<OrderSummary>

    /**
     * A DELETE with no body, returned as a Deferred, so the caller must await it to see the
     * server's result.
     */
    @DELETE("/login/logout")
    @Headers("needAccessToken:true")
    fun logoutAsync(): Deferred<BaseResult<Any>>

    /**
     * followUserId is a String here, although the fan and follow lists take userId as a Long, so
     * callers convert it.
     */
    @PUT("/my/follow/{followUserId}")
    @Headers("needAccessToken:true")
    suspend fun followAsync(@Path("followUserId") userId: String): BaseResult<FollowResult>

    /**
     * Differs from followAsync only in using DELETE and the extra /del segment; both return
     * FollowResult.
     */
    @DELETE("/my/follow/{followUserId}/del")
    @Headers("needAccessToken:true")
    suspend fun unFollowAsync(@Path("followUserId") userId: String): BaseResult<FollowResult>


    /**
     * 用户参数及说明如下：
     * mobile    手机号    true
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/shop/apply")
    suspend fun applyShopAsync(@Query("mobile") mobile: String): BaseResult<Any>

    //我的粉丝列表
    @GET("/my/fans/list/{userId}")
    suspend fun fanListAsync(
        @Path("userId") userId: Long,
        @Query("pn") page: Int,
        @Query("ps") ps: Int,
    ): BaseResult<List<FanInfo>>


    //    我的关注列表
    @GET("/my/follow/list/{userId}")
    suspend fun followListAsync(
        @Path("userId") userId: Long,
        @Query("pn") page: Int,
        @Query("ps") ps: Int,
    ): BaseResult<List<FanInfo>>


    /**
     * 通过用户id获取”视频“、”喜欢“视频列表
     * 请求参数及说明如下：
     * userId    用户id    true    long
     * pn    页数索引    false    int
     * ps    每页条数    false    int
     */
    @GET("/my/like/vod/list")
    suspend fun userLikeVideoListAsync(
        @Query("userId") userId: Long,
        @Query("pn") page: Int,
        @Query("ps") ps: Int = 18,
    ): BaseResult<List<MyVideo>>

    /**
     * Takes the same parameters and the same default page size of 18 as userLikeVideoListAsync,
     * but reads /my/vod/lists; page has no default.
     */
    @GET("/my/vod/lists")
    suspend fun userVideoListAsync(
        @Query("userId") userId: Long,
        @Query("pn") page: Int,
        @Query("ps") ps: Int = 18,
    ): BaseResult<List<MyVideo>>


    //提现
    @Headers("needAccessToken:true")
    @POST("/live/pusher/account/withdraw")
    fun depositAsync(@Body param: RequestBody): Deferred<BaseResult<Any>>


    //绑定支付宝
    @Headers("needAccessToken:true")
    @POST("/my/info/bind/alipay")
    fun bindAlipayAuthAsync(@Query("authCode") authCode: String): Deferred<BaseResult<Any>>



    /**
     * The body is a raw RequestBody that the caller builds; the untyped result comes back through
     * a Deferred.
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/tran/password/auth/verify")
    fun verifyRealNameAsync(@Body param: RequestBody): Deferred<BaseResult<Any>>

    /**
     * A GET with no parameters; only the header goes with it.
     */
    @GET("/my/info/unsubscribeNotice")
    @Headers("needAccessToken:true")
    suspend fun unSubscribeInfo(): BaseResult<UnSubscribeInfo>

    /**
     * A POST with no body or parameters.
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/unsubscribe")
    suspend fun unSubscribe(): BaseResult<UnSubscribeResult>

    /**
     * phoneNo goes as a query parameter on a POST, and the ResponseSmsCode result is returned
     * through a Deferred.
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/tran/password/sms/send")
    fun sendVerifyCodeAsync(@Query("phoneNo") phoneNo: String): Deferred<BaseResult<ResponseSmsCode>>

    /**
     * Like the other Deferred setters here, the result payload is untyped.
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/tran/password/edit")
    fun setChargePasswordAsync(@Query("pwd") chargePassword: String): Deferred<BaseResult<Any>>

    /**
     * A suspend function, unlike sendVerifyCodeAsync and setChargePasswordAsync beside it; codeId
     * and code are query parameters and the payload is a bare String.
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/tran/password/sms/verify")
    suspend fun verifySmsCodeAsync(
        @Query("codeId") codeId: Int,
        @Query("code") code: String,
    ): BaseResult<String>

    /**
     * vodId is a Long here, the same type that homeVideoInfoAsync in VideoApi takes.
     */
    @DELETE("/my/vod/del/{vodId}")
    @Headers("needAccessToken:true")
    suspend fun deleteVideoAsync(@Path("vodId") vodId: Long): BaseResult<Any>



    //黑名单

    @Headers("needAccessToken:true")
    @GET("/my/block/list")
    suspend fun blackList(
        @Query("pn") page: Int = 0,
        @Query("ps") size: Int = 20
    ): BaseResult<List<FanInfo>>

    /**
     * Both values are sent as query parameters on a POST with no body; block is passed exactly as
     * given, and this declaration does no range check.
     */
    @Headers("needAccessToken:true")
    @POST("/my/block")
    suspend fun blockUser(
        @Query("block") block: Int,
        @Query("userId") userId: Long
    ): BaseResult<Any>


    /**
     * 查看用户的优惠券
     */
    @Headers("needAccessToken:true")
    @GET("/coupon/user/list")
    suspend fun couponListInfo(
        @Query("type") type: Int
    ): BaseResult<List<CouponItem>>

    /**
     * 申請成爲商家 獲取商家信息
     */
    @Headers("needAccessToken:true")
    @POST("/base/apply/shop")
    suspend fun getApplyShopPhone(): BaseResult<ApplyShopPhone>


}
