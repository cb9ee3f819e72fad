/*
 * Handles the result the WeChat SDK delivers to this activity after a WeChat authorization
 * request. On creation, and again on each new intent, the incoming intent is passed to the SDK
 * with this activity as the event handler. onResp drops null or unsuccessful responses. It routes
 * a successful auth code by its state string to bind or login, and each of those sends the code to
 * the server through LoginViewModel. Both paths finish the activity once the server call returns;
 * login first saves the result and then starts IM login or opens the phone-binding screen.
 */
package com.prinoza.hhw.android.wxapi

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.launchWithNonResult
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.login.BindPhoneActivity
import com.zenlato.app.module.login.LoginViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    companion object {
    }

    var wxApi: IWXAPI? = null
    val loginViewModel by viewModels<LoginViewModel>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The app id is read from manifest metadata under the key WX_LOGIN_APP_ID, and the API
        // object is rebuilt on every creation.
        wxApi = WXAPIFactory.createWXAPI(this, KtTools.getMetaData(this, "WX_LOGIN_APP_ID"))
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response closes the activity without contacting the server.
        if (resp == null) {
            Logger.d("微信登录响应为null")
            finish()
            return
        }
        val errCode = resp.errCode
        Logger.d("微信登录onResp： errCode=${errCode},errStr=${resp.errStr},type: ${resp.type}")
        // Any code other than ERR_OK, such as a cancel or a denial, closes the activity without
        // calling the server.
        if (errCode != BaseResp.ErrCode.ERR_OK) {
            Logger.d("微信登录失败了：onResponseError")
            finish()
            return
        }
        // Only auth responses carry a code for the server; responses from sending a message to
        // WeChat just close the activity.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH){
            // This cast relies on the type check above.
            val sendAuthResp = (resp as SendAuth.Resp)
            val code = sendAuthResp.code
            val state = sendAuthResp.state
            // The state must match exactly, case included: "state_auth" routes to bind,
            // "STATE_LOGIN" to login.
            if ("state_auth" == state) {
                bind(code, state)
            } else if ("STATE_LOGIN" == state) {
                login(code, state)
            }
        }else if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent first means later reads of intent return this one, not the intent
        // the activity was created with.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    fun bind(vxCode: String, state: String) {
        // On success the server result is posted on LiveEventBus under "event_bind_wx_chat" before
        // closing. On any error the activity simply closes.
        launchWithNonResult(block = { loginViewModel.bindWX(vxCode) },
            onSuccess = {
                Logger.d("微信授权返回结果：$it")
                LiveEventBus.get<ResponseLoginResult.WeChat>("event_bind_wx_chat").post(it)
                Logger.d("--------关闭WXEntryActivity---------")
                finish()
            },
            onError = {
                Logger.d("调用服务端微信授权接口失败:${it.message}")
                if (it is ApiException && it.code == "BASE_COMMON_0210") {
                    //授权码已过期，此处未做处理
                }
                finish()
            },
            autoLoadingCloseable = true
        )
    }

    fun login(vxCode: String, state: String) {
        // The login result is saved through AppTools before deciding whether a phone still needs
        // binding.
        launchWithNonResult(block = { loginViewModel.sendWXLoginResponseCode(vxCode) },
            onSuccess = {
                Logger.d("微信授权返回结果：$it")
                AppTools.saveLoginResult(it)
                //是否去绑定手机
                if (bindPhone(it)) {
                    // A true result means the user already has a mobile number, so IM login starts
                    // directly.
                    AppApplication.appContext.loginIM()
                } else {
                    Logger.d("调用服务端微信登录接口成功----绑定手机号")
                    // With no mobile number, the phone-binding screen opens, and this activity
                    // still finishes below.
                    startActivity(Intent(this@WXEntryActivity, BindPhoneActivity::class.java))
                }
                Logger.d("--------关闭WXEntryActivity---------")
                finish()
            },
            onError = {
                Logger.d("调用服务端微信授权接口失败:${it.message}")
                if (it is ApiException && it.code == "BASE_COMMON_0210") {
                    //授权码已过期，此处未做处理
                }
                finish()
            },
            autoLoadingCloseable = true
        )
    }

    /**
     * Returns true only when result.user.mobile is present and non-empty; for example, a mobile of
     * "" or a null user gives false, which sends login to BindPhoneActivity.
     */
    fun bindPhone(result: ResponseLoginResult?): Boolean {
        if (result == null) {
            return false
        }
        val mobile = result.user?.mobile
        if (mobile != null && !TextUtils.isEmpty(mobile)) {
            return true
        }
        return false
    }
}
