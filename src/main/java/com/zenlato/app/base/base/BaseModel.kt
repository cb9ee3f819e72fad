/*
 * Base ViewModel that hands subclasses the app-wide MMKV store and a set of Retrofit service
 * interfaces, each fetched from RetrofitClient.
 */
package com.zenlato.app.base.base

import androidx.lifecycle.ViewModel
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.base.http.api.CommonApi
import com.zenlato.app.base.http.api.LiveApi
import com.zenlato.app.base.http.api.LoginApi
import com.zenlato.app.base.http.api.OrderApi
import com.zenlato.app.base.http.api.StoreApi
import com.zenlato.app.base.http.api.TokenApi
import com.zenlato.app.base.http.api.UserApi
import com.zenlato.app.base.http.api.VideoApi
import com.tencent.mmkv.MMKV

open class BaseModel : ViewModel() {
    /**
     * 默认mmkv
     */
    val defaultMMKV: MMKV = AppApplication.sp

    /**
     * Each by-lazy property calls its RetrofitClient factory only on first access and keeps that
     * result for this ViewModel, so services that are never used are never requested.
     */
    val commonApi: CommonApi by lazy { RetrofitClient.commonApi() }
    val liveApi: LiveApi by lazy { RetrofitClient.liveApi() }
    val orderApi: OrderApi by lazy { RetrofitClient.orderApi() }
    val userApi: UserApi by lazy { RetrofitClient.userApi() }
    val storeApi: StoreApi by lazy { RetrofitClient.storeApi() }
    val loginApi: LoginApi by lazy { RetrofitClient.loginApi() }
    val videoApi: VideoApi by lazy { RetrofitClient.videoApi() }
    val tokenApi: TokenApi by lazy { RetrofitClient.tokenApi() }
}
