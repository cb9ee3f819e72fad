/*
 * Sends the SMS code login, SMS code request, WeChat login and WeChat bind requests through
 * loginApi. Each call is moved onto Dispatchers.IO with withContext, so a coroutine can await it
 * without blocking its own thread, and each function returns whatever the matching API call
 * returns.
 */
package com.zenlato.app.module.login

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.http.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel : BaseModel(), LifecycleObserver {
    /**
     * Nothing in this class posts to this LiveData; its observers see changes only when other code
     * sets it.
     */
    val wxLoginResult = MutableLiveData<ApiResponse<ResponseLoginResult>>()


    //验证码登录
    suspend fun login(
        phone: String,
        smsCode: String,
        codeId: String,
        vxId: String? = null
    ) = withContext(Dispatchers.IO) {
        // The code id from the SMS request goes out as codeId; pushId is always "123".
        loginApi.login(phone, smsCode, codeId, vxId, "123")

    }

    //获取验证码
    suspend fun sendSmsCodeAsync(
        mobile: String,
        vxId: Int? = null
    ) = withContext(Dispatchers.IO) {
        loginApi.sendSmsCodeAsync(mobile = mobile, wechatBindId = vxId)
    }

    //微信登录
    suspend fun sendWXLoginResponseCode(code: String) = withContext(Dispatchers.IO) {
        // Passes the fixed state text STATE_LOGIN and the same "123" that login sends.
        loginApi.loginByWX(code, "STATE_LOGIN", "123")
    }

    //微信绑定
    suspend fun bindWX(code: String) = withContext(Dispatchers.IO) {
        // Unlike the WeChat login, this call sends only the code, with no state or fixed id.
        loginApi.bindWX(code)
    }
}
