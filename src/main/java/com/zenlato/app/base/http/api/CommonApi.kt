/*
 * Declares Retrofit endpoints shared across the app: update check, base info, not-interested
 * marking for videos, sharing, feedback, COS upload credentials, banners and shop customer
 * service. All but baseInfoAsync and bannerAsync send a needAccessToken: true header. Most are
 * suspend functions that return BaseResult directly. shareAsync and feedbackAsync are plain
 * functions that return Deferred, so the Retrofit instance needs a call adapter that produces
 * Deferred, and callers must await the result.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.ResponseBaseInfo
import com.zenlato.app.base.bean.ResponseCosResult
import com.zenlato.app.base.bean.ShareResult
import com.zenlato.app.base.bean.ShopServiceInfo
import com.zenlato.app.base.bean.store.StoreHomeInfo
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 版本升级
 * 基础信息
 * 轮播图信息
 */
interface CommonApi {

    /**
     * Sends a POST with no body or parameters. The result is typed as the UpdateInfo nested inside
     * ResponseBaseInfo.AppInfo, the same model family that baseInfoAsync returns whole.
     */
    @Headers("needAccessToken: true")
    @POST("/base/edition")
    suspend fun checkUpdate(): BaseResult<ResponseBaseInfo.AppInfo.UpdateInfo>


    /**
     * 获取基础信息
     */
    @GET("/base/info")
    suspend fun baseInfoAsync(): BaseResult<ResponseBaseInfo>

    /**
     * 不感兴趣
     */
    @Headers("needAccessToken: true")
    @POST("/vod/uninterested")
    suspend fun unInterestVideo(@Body body: RequestBody): BaseResult<Any>

    /**
     * 分享
     */
    @Headers("needAccessToken: true")
    @POST("/share/share")
    fun shareAsync(@Query("refId") refId: Long,
                   @Query("shareType") shareType: Int
    ): Deferred<BaseResult<ShareResult>>

    /**
     * 提交反馈
     */
    @Headers("needAccessToken: true")
    @PUT("/base/feedback")
    fun feedbackAsync(@Body body: RequestBody): Deferred<BaseResult<Any>>


    /**
     * 获取cos权限
     */
    @Headers("needAccessToken: true")
    @POST("/cos/upload/apply")
    suspend fun applyCosAsync(@Body body: RequestBody): BaseResult<List<ResponseCosResult>>


    /**
     * 获取banner
     */
    @GET("/index/banner/list")
    suspend fun bannerAsync(@Query("position") position: Int
    ): BaseResult<List<StoreHomeInfo.BannerData>>


    /**
     * 客服信息
     */
    @GET("/shop/customer/service/{shopId}")
    @Headers("needAccessToken: true")
    suspend fun shopServiceInfo(@Path("shopId") shopId: String) : BaseResult<ShopServiceInfo>

}
