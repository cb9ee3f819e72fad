/*
 * Declares the token-refresh call, returning a plain Retrofit Call so callers can execute or
 * enqueue it outside coroutines.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.login.RefreshTokenResult
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path

interface TokenApi {
    @POST("/login/refresh/{refreshToken}")
    fun refreshAccessTokenAsync(@Path("refreshToken") refreshToken: String?): Call<BaseResult<RefreshTokenResult>>
}
