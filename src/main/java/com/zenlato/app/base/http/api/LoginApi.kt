package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.bean.login.ResponseSmsCode
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Login endpoints carry no needAccessToken header, except bindWX, which binds WeChat to the
 * logged-in account. wechatBindId is nullable in sendSmsCodeAsync and login: Retrofit leaves a
 * null query value out of the URL, so an unbound user sends only the mobile number.
 */
interface LoginApi {

    /**
     * 发送验证码短信
     */
    @POST("/login/code/{mobile}")
    suspend fun sendSmsCodeAsync(@Path("mobile") mobile: String,
                                 @Query("wechatBindId") wechatBindId: Int?): BaseResult<ResponseSmsCode>

    /**
     * 手机号验证码登录
     */
    @POST("/login/mobile/{mobile}")
    suspend fun login(@Path("mobile") mobile: String,
                      @Query("code") code: String,
                      @Query("codeId") sessionId: String,
                      @Query("wechatBindId") wechatBindId: String?,
                      @Query("pushId") pushId: String): BaseResult<ResponseLoginResult>

    /**
     * 微信授权登录
     */
    @POST("/login/wechat/{wechatCode}")
    suspend fun loginByWX(@Path("wechatCode") wechatCode: String,
                          @Query("state") state: String,
                          @Query("pushId") pushId: String): BaseResult<ResponseLoginResult>

    /**
     * 绑定微信
     */
    @Headers("needAccessToken:true")
    @POST("/my/info/bind/wechat")
    suspend fun bindWX(@Query("authCode") authCode: String): BaseResult<ResponseLoginResult.WeChat>
}
