/*
 * Runs the login screen, where a user signs in with a phone number and an SMS code or starts
 * WeChat authorization, both only after ticking the agreement consent icon. Two text watchers keep
 * the phone and code completeness flags current and enable the login button only when both are
 * true. sendSmsCode must succeed before login, because it stores the response whose codeId login
 * sends. An event-bus observer opens MainActivity and closes this screen when a String arrives on
 * "bind_phone_code".
 */
package com.zenlato.app.module.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.android.common.lib.span.MyClickableSpan
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.login.ResponseSmsCode
import com.zenlato.app.base.ext.checkPhone
import com.zenlato.app.base.ext.countDown
import com.zenlato.app.base.ext.lazyUnSafe
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.DefaultTextWatcher
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginActivity : AbstractActivity() {

    private val tvUserAgreement by lazyUnSafe { findViewById<TextView>(R.id.tvUserAgreement1) }
    private val etSmsCode by lazyUnSafe { findViewById<EditText>(R.id.etSmsCode) }
    private val btnLogin by lazyUnSafe { findViewById<Button>(R.id.btnLogin) }
    private val etPhone by lazyUnSafe { findViewById<EditText>(R.id.etPhone) }
    private val ivCheckPrivacy by lazyUnSafe { findViewById<AppCompatImageView>(R.id.ivCheckPrivacy) }
    private val btnSendSmsCode by lazyUnSafe { findViewById<TextView>(R.id.btnSendSmsCode) }
    private var mPhoneComplete = false//手机号是否填写完整
    private var mSmsCodeComplete = false//验证码是否填写完整

    /**
     * Null until sendSmsCode gets a result; login refuses to run while it is null and sends its
     * codeId.
     */
    private var responseSmsCode: ResponseSmsCode? = null//短信验证码实体类

    private val loginViewModel by viewModels<LoginViewModel>()
    override fun getLayout(): Int = R.layout.activity_login

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, LoginActivity::class.java)
            // NEW_TASK lets callers start this screen from a non-Activity context, such as the
            // application context.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }

        fun startFromUserHome(context: Context) {
            start(context)
        }

        fun startFromError(context: Context, forceLogin: Boolean?) {
            // A null or false forceLogin opens the screen without the toast.
            if (forceLogin == true) {
                R.string.toast_must_login.showToast()
            }
            start(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "登录"
        ivBack.visibility = View.VISIBLE
        initPrivacy()//初始化隐私
        ivCheckPrivacy.singleClick {
            // The selected state is the consent flag: login and loginByWx both stop with a toast
            // while it is false.
            ivCheckPrivacy.isSelected = !ivCheckPrivacy.isSelected
        }
        //为了方便处理验证码，手机号添加监听
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Checked on each change, so editing a valid number into an invalid one disables
                // the button again.
                mPhoneComplete = checkPhone(s?.toString()?.trim())
                btnLogin.isEnabled = mSmsCodeComplete && mPhoneComplete
            }
        })
        //为了方便处理验证码，验证码添加监听
        etSmsCode.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-blank input counts as complete; its length and content are checked only
                // by the login request.
                mSmsCodeComplete = (s?.toString()?.trim()?.length ?: 0) > 0
                btnLogin.isEnabled = mSmsCodeComplete && mPhoneComplete
            }
        })
        createObserver()

    }

    /* 初始化用户协议文字展示 */
    private fun initPrivacy() {

        // Each span opens WebActivity with the title and url extras for one agreement page.
        val myClickableSpan1 = MyClickableSpan {
            startActivity(
                Intent(AppApplication.appContext.applicationContext, WebActivity::class.java)
                    .putExtra("title", "用户注册协议")
                    .putExtra("url", AgreementUtils.userUrl)
            )
        }
        val myClickableSpan2 = MyClickableSpan {
            startActivity(
                Intent(AppApplication.appContext.applicationContext, WebActivity::class.java)
                    .putExtra("title", "隐私政策")
                    .putExtra("url", AgreementUtils.privacyUrl)
            )
        }

        val ssb = SpannableStringBuilder("登录注册代表同意 用户注册协议 和 隐私政策")
        // Offsets count characters in the text: 9 to 15 (end exclusive) covers the six characters
        // 用户注册协议, and 18 to 22 covers 隐私政策, the last four of the 22 characters.
        ssb.setSpan(myClickableSpan1, 9, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(myClickableSpan2, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val span1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color))
        // wrap gives a distinct span object for each range; setting the same object twice would
        // move it from the first range to the second instead of colouring both.
        ssb.setSpan(CharacterStyle.wrap(span1), 9, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(CharacterStyle.wrap(span1), 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
        tvUserAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvUserAgreement.text = ssb

    }

    private fun createObserver() {
        // Bound to this activity's lifecycle; any String posted opens the first tab of
        // MainActivity, clearing activities above it, and closes login.
        LiveEventBus.get("bind_phone_code", String::class.java).observe(this) {
            startActivity(Intent(this, MainActivity::class.java).putExtra("show_index", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the completeness flags so no stale true value remains once the activity is
        // destroyed.
        mPhoneComplete = false
        mSmsCodeComplete = false
    }

    /* 发送验证短信 */
    fun sendSmsCode(view: View) {
        KtTools.hideSoftKeyboard(view)//隐藏软键盘
        val phone = etPhone.text?.toString()?.trim()
        // The empty check runs first so a blank field gets its own message rather than the
        // invalid-number one.
        if (phone.isNullOrEmpty()) {
            "手机号码不能为空".showToast()
            return
        }
        if (!checkPhone(phone)) {
            "无效的手机号码".showToast()
            return
        }
        // The countdown starts only after a result arrives, so a failed request leaves the send
        // button enabled.
        launchWithNonResult1({
            loginViewModel.sendSmsCodeAsync(phone)
        }, { result ->
            responseSmsCode = result
            updateCountDowner()
        })
    }

    /* 获取验证码后更新按钮倒计时 */
    private fun updateCountDowner() {
        //倒计时
        countDown({
            btnSendSmsCode.isEnabled = false
            btnSendSmsCode.setTextColor(Color.parseColor("#999999"))
            // The label shows 60 minus the value countDown passes, so a value of 5 reads
            // 重新获取(55s).
            btnSendSmsCode.text = String.format("重新获取(%ds)", 60 - it)
        }, {
            // Restores the button once the countdown ends so another code can be requested.
            btnSendSmsCode.isEnabled = true
            btnSendSmsCode.setTextColor(Color.parseColor("#1CAEA0"))
            btnSendSmsCode.text = "获取验证码"
        })
    }

    /* 发送请求登录 */
    fun login(view: View) {
        // Consent is checked before anything else, so without it the keyboard stays up and no
        // field is validated.
        if (!ivCheckPrivacy.isSelected) {
            "您需要同意 用户注册协议 和 隐私政策".showToast()
            return
        }
        KtTools.hideSoftKeyboard(view)//隐藏软键盘
        // Requires a code sent from this instance; a code typed without one is rejected here
        // before any request.
        if (responseSmsCode == null) {
            "无效的验证码".showToast()
            return
        }
        val phone = etPhone.text?.toString()?.trim()
        val smsCode = etSmsCode.text?.toString()?.trim()
        if (phone.isNullOrEmpty() || smsCode.isNullOrEmpty()) {
            "手机号码或者验证码不能为空".showToast()
            return
        }
        launchWithNonResult1({
            // The forced non-null casts rely on the isNullOrEmpty check above.
            loginViewModel.login(phone!!, smsCode!!, responseSmsCode?.codeId.toString())
        }, { loginResult ->
            AppTools.saveLoginResult(loginResult)
            AppApplication.appContext.loginIM({})
            finish()
        })
    }

    /* 微信登陆 */
    fun loginByWx(view: View) {
        if (!ivCheckPrivacy.isSelected) {
            "您需要同意 用户注册协议 和 隐私政策".showToast()
            return
        }
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        val api = WXAPIFactory.createWXAPI(this, KtTools.getMetaData(this, "WX_LOGIN_APP_ID"))
        //判断手机是否安装微信客户端，若没有安装，则不调起微信。
        if (!api.isWXAppInstalled) {
            val ipt = getString(R.string.str_wx_not_exist)
            ipt.showToast()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo" //应用授权作用域获取用户信息
        req.state = "STATE_LOGIN" //用于保持请求和回调的状态
        // The screen closes as soon as the request is handed to WeChat, without waiting for the
        // authorization result; on failure it stays open with an error toast.
        if (api.sendReq(req)) {
            Logger.d("微信登陆请求发送成功")
            finish()
        } else {
            Logger.d("微信登陆请求发送失败")
            val ipt = getString(R.string.str_wx_login_error)
            ipt.showToast()
        }
    }


}
