/*
 * Shows the stored mobile number and WeChat binding state from the default MMKV store, and starts
 * WeChat binding or account deletion from the row views. onCreate reads "vx_id" to choose the
 * unbound or bound display, and bindWeChat sends an auth request only while isBindWX is false. A
 * WeChat result posted on "event_bind_wx_chat" updates the label and writes vx_id and wx_nickname
 * back to MMKV, so a later onCreate shows the account as bound.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenlato.app.base.bean.login.ResponseLoginResult
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class AppAccountManageActivity : AbstractActivity() {

    /**
     * Set only in onCreate from whether a vx_id was stored, and checked by bindWeChat to skip a
     * second request.
     */
    var isBindWX = false

    val tvPhoneNumber by lazy { findViewById<TextView>(R.id.tvPhoneNumber) }
    val tvWechat by lazy { findViewById<TextView>(R.id.tvWechat) }
    val layoutBindWeChat by lazy { findViewById<RelativeLayout>(R.id.layoutBindWeChat) }

    override fun getLayout(): Int = R.layout.activity_account_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "账号管理"
        tvPhoneNumber.text = defaultMMKV?.decodeString("mobile")

        val decodeBindWX = defaultMMKV?.decodeString("vx_id")  // 是否绑定了微信
        val decodeWXNickName = defaultMMKV?.decodeString("wx_nickname")  // 微信昵称

        // A missing key and an empty stored value both count as unbound.
        if (decodeBindWX.isNullOrEmpty()) {
            isBindWX = false
            tvWechat.text = "未绑定"
            layoutBindWeChat.isEnabled = true
        } else {
            isBindWX = true
            layoutBindWeChat.isEnabled = false
            tvWechat.text = decodeWXNickName
            tvWechat.setCompoundDrawables(null, null, null, null)
        }

        // 微信绑定监听
        LiveEventBus.get<Any>("event_bind_wx_chat").observe(this) { any: Any? ->
            val wechat = any as? ResponseLoginResult.WeChat ?: return@observe
            tvWechat.text = wechat.wechatName
            // The bind id is stored in string form so onCreate can read it back with decodeString.
            defaultMMKV?.encode("vx_id", wechat.wechatBindId.toString())
            defaultMMKV?.encode("wx_nickname",  wechat.wechatName)
        }
    }

    // 绑定微信
    fun bindWeChat(view: View) {
        if (isBindWX) return

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "state_auth"

        // The app ID comes from the manifest meta-data entry WX_LOGIN_APP_ID.
        val mWXApi = WXAPIFactory.createWXAPI(this, KtTools.getMetaData(this, "WX_LOGIN_APP_ID"))
        val sendReq = mWXApi.sendReq(req)
        // A true result only means the request was dispatched, not that the user authorised it.
        if (sendReq) {
            Logger.d("微信认证发送成功")
        }
    }

    // 销毁账号
    fun deleteAccount(view: View) {
        startActivity(Intent(this, DeleteAccountActivity::class.java))
    }
}
