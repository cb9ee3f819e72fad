/*
 * Builds one Retrofit instance on first use and hands out service interfaces from it. Every
 * request passes through an interceptor. For requests marked with the needAccessToken header, the
 * interceptor removes that marker and adds the access token, read from MMKV at send time. The base
 * URL and the token come from AppApplication, so the client must not be used before the
 * application's onCreate has run.
 */
package com.zenlato.app.base.http

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.prinoza.hhw.android.R
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.http.api.CommonApi
import com.zenlato.app.base.http.api.LiveApi
import com.zenlato.app.base.http.api.LoginApi
import com.zenlato.app.base.http.api.OrderApi
import com.zenlato.app.base.http.api.StoreApi
import com.zenlato.app.base.http.api.TokenApi
import com.zenlato.app.base.http.api.UserApi
import com.zenlato.app.base.http.api.VideoApi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit client. The server address is the `api_base_url` setting in the app's
 * resources. Calls marked with the `needAccessToken` header carry the stored access token in the
 * [ACCESS_TOKEN_HEADER] header instead.
 */
object RetrofitClient {

    const val ACCESS_TOKEN_HEADER = "accessToken"
    private const val NEED_ACCESS_TOKEN = "needAccessToken"

    private val accessTokenInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Unmarked requests go out unchanged. Only the marker's presence matters, never its value.
        if (request.header(NEED_ACCESS_TOKEN) == null) {
            chain.proceed(request)
        } else {
            // A missing token is sent as an empty header value rather than left out.
            val token = AppApplication.sp.decodeString("access_token", "") ?: ""
            chain.proceed(
                request.newBuilder()
                    .removeHeader(NEED_ACCESS_TOKEN)
                    .header(ACCESS_TOKEN_HEADER, token)
                    .build()
            )
        }
    }

    /**
     * Built once and lazily, so the base URL resource is read when the first API is requested.
     */
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(accessTokenInterceptor)
            .build()
        Retrofit.Builder()
            .baseUrl(AppApplication.context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    /**
     * Each call asks the shared Retrofit instance for the interface again, and all interfaces
     * share one OkHttp client.
     */
    fun commonApi(): CommonApi = retrofit.create(CommonApi::class.java)
    fun liveApi(): LiveApi = retrofit.create(LiveApi::class.java)
    fun orderApi(): OrderApi = retrofit.create(OrderApi::class.java)
    fun userApi(): UserApi = retrofit.create(UserApi::class.java)
    fun storeApi(): StoreApi = retrofit.create(StoreApi::class.java)
    fun loginApi(): LoginApi = retrofit.create(LoginApi::class.java)
    fun videoApi(): VideoApi = retrofit.create(VideoApi::class.java)
    fun tokenApi(): TokenApi = retrofit.create(TokenApi::class.java)
}
