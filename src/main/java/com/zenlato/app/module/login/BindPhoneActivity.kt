/*
 * Lets a user bind a phone number after a third-party login, through a send-code step and then a
 * login step. sendSmsCode checks the phone number, requests a code through LoginViewModel, stores
 * the response in responseSmsCode and starts a button countdown. login needs that stored response,
 * so a code must be requested first. It then submits the phone, the code, the response's codeId
 * and the "vx_id" value from defaultMMKV. On success it saves the result, starts the IM login,
 * posts an event and closes the screen.
 */
package com.zenlato.app.module.login

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.login.ResponseSmsCode
import com.zenlato.app.base.ext.checkPhone
import com.zenlato.app.base.inter.DefaultTextWatcher
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class BindPhoneActivity : AbstractActivity() {


    /**
     * This stays null until a send-code request succeeds, and login stops with a toast while it is
     * null.
     */
    var responseSmsCode: ResponseSmsCode? = null

    val tvUserAgreement by lazy { findViewById<TextView>(R.id.tvUserAgreement) }
    val etSmsCode by lazy { findViewById<EditText>(R.id.etSmsCode) }
    val etPhone by lazy { findViewById<EditText>(R.id.etPhone) }
    val btnLogin by lazy { findViewById<Button>(R.id.btnLogin) }
    val btnSendSmsCode by lazy { findViewById<TextView>(R.id.btnSendSmsCode) }


    val loginViewModel by viewModels<LoginViewModel>()

    override fun getLayout(): Int {
        return R.layout.activity_bind_phone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "第三方登录"

        val colorfulText = KtTools.setColorfulText(
                "登录注册代表同意",
                "用户注册协议",
                Color.parseColor("#ACACAC"),
                Color.parseColor("#1CAEA0"))
        tvUserAgreement.text = colorfulText


        etSmsCode.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The selected state only tracks whether the trimmed code has text, so "  " counts
                // as empty; login still checks the fields itself.
                btnLogin.isSelected = (s?.toString()?.trim()?.length ?: 0) > 0
            }
        })


    }


    fun login(view: View) {
        KtTools.hideSoftKeyboard(view)
        // The return inside run leaves login itself, so no request is made.
        responseSmsCode ?: run {
            ToastUtils.showShort("无效的验证码")
            return
        }
        val mobile = etPhone.text?.toString()?.trim()
        val code = etSmsCode.text?.toString()?.trim()
        if (mobile.isNullOrEmpty() || code.isNullOrEmpty()) {
            ToastUtils.showShort("手机号码或者验证码不能为空")
            return
        }
        launchWithNonResult1(
                {
                    loginViewModel.login(
                            mobile,
                            code,
                            responseSmsCode?.codeId.toString(),
                            defaultMMKV?.getString("vx_id", ""))
                },
                { resp ->
                    AppTools.saveLoginResult(resp)
                    AppApplication.appContext.loginIM({

                    })

                    // Posts on the "bind_phone_code" channel before finish(), so any subscriber
                    // hears of the bind while this screen closes.
                    LiveEventBus.get<String>("bind_phone_code").post("bind_phone_code")
                    finish()
                }
        )
    }

    fun sendSmsCode(view: View) {
        KtTools.hideSoftKeyboard(view)
        val phone = etPhone.text?.toString()?.trim()
        if (phone.isNullOrEmpty()) {
            ToastUtils.showShort("手机号码不能为空")
            return
        }
        // This runs only after the empty check, so checkPhone always gets a non-empty trimmed
        // string.
        if (!checkPhone(phone)) {
            ToastUtils.showShort("无效的手机号码")
            return
        }
        launchWithNonResult1(
                {
                    loginViewModel.sendSmsCodeAsync(phone)
                },
                {
                    responseSmsCode = it
                    // The countdown starts only after the code request succeeds, so a failed
                    // request leaves the button enabled.
                    updateCountDowner()
                }
        )
    }

    fun updateCountDowner() {
        lifecycleScope.launch {
            flow<Int> {
            }.collect {
            }
            // Counts down 59 seconds, one emission per second
            flow<Int> {
                // This emits 1 through 59 at one-second steps, so the label reads 59s first and 1s
                // last.
                for (i in 1 until 60) {
                    emit(i)
                    delay(1000)
                }
            }.collect {
                // The button is disabled again on every tick, so it stays disabled through the
                // whole countdown.
                btnSendSmsCode.isEnabled = false
                btnSendSmsCode.setTextColor(Color.parseColor("#999999"))
                btnSendSmsCode.text = String.format("重新获取(%ds)", 60 - it)
            }
        }.invokeOnCompletion {
            btnSendSmsCode.isEnabled = true
            btnSendSmsCode.setTextColor(Color.parseColor("#1CAEA0"))
            btnSendSmsCode.text = "获取验证码"
        }
    }
}
