/*
 * Lets the user confirm their stored mobile number by SMS: it shows the number masked, requests a
 * code on demand, and sends the typed code to the view model for checking. `sendCode` stores the
 * `ResponseSmsCode` in `responseSmsCode`, and both the input check and the Next button depend on
 * it, so a code must be requested before Next can do anything. A successful check passes its
 * result to the hosting `VerifyUserInfoActivity` through `verifyIdentity`.
 */
package com.zenlato.app.module.mine.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.zenlato.app.base.bean.login.ResponseSmsCode
import com.zenlato.app.base.ext.countDown
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.ui.VerifyUserInfoActivity
import com.prinoza.hhw.android.R

class VerifyPhoneFragment : AbstractFragment() {

    val userViewModel by viewModels<UserViewModel>()
    lateinit var tvVerifyPhone: TextView
    lateinit var etInputCode: EditText
    lateinit var btnNext: TextView
    lateinit var btnSendCode: TextView
    var responseSmsCode: ResponseSmsCode? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragmeng_verify_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvVerifyPhone = view.findViewById(R.id.tvVerifyPhone)
        etInputCode = view.findViewById(R.id.etInputCode)
        btnNext = view.findViewById(R.id.btnNext)
        btnSendCode = view.findViewById(R.id.btnSendCode)
        // The number is read from `defaultMMKV` under "mobile" and becomes an empty string when no
        // value is stored.
        val phone = defaultMMKV?.decodeString("mobile").orEmpty()
        // Show the stored mobile number with its middle four digits masked
        tvVerifyPhone.text =
            String.format("验证码将发至 %s", phone.replace(phone.substring(3, 7), "****"))

        etInputCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // This is re-run after every edit, and it stays false until a code has been
                // requested, because the expected length comes from the send response.
                btnNext.isEnabled = checkInput()
            }

        })

        btnSendCode.singleClick {
            sendCode(phone)
        }

        btnNext.singleClick {
            if(checkInput()){
                launchWithNonResult1({
                    // `checkInput` passes only when `responseSmsCode` is set, so the non-null
                    // assertion holds here; `codeId` ties the typed code to that request.
                    userViewModel.verifySmsCodeAsync(responseSmsCode!!.codeId, etInputCode.text.toString())
                },{ name->
                    (requireActivity() as? VerifyUserInfoActivity)?.verifyIdentity(name)
                }, { _ ->

                }, isShowLoading = true)
            }
        }

    }

    fun checkInput(): Boolean {
        // With no code requested yet there is no length to compare against, so input is rejected.
        val codeLength = responseSmsCode?.codeLen ?: return false
        val input = etInputCode.text?.toString()
        // For example, with `codeLen` 6, "12345" fails and "123456" passes.
        if (input.isNullOrBlank() || input.length != codeLength) return false
        return true
    }

    fun sendCode(phone: String) {
        launchWithNonResult({
            userViewModel.sendVerifyCodeAsync(phone)
        }, {
            // This is stored before the countdown starts, so later input checks and verification
            // use this request's `codeLen` and `codeId`.
            responseSmsCode = it
            countdown()
        }, {
        }, isShowLoading = true)
    }

    fun countdown() {
        countDown(this, {
            // The label shows the seconds left as 60 minus the tick value; for example, tick 15
            // shows 45s, and the button stays disabled while the countdown runs.
            btnSendCode.text = String.format("重新获取(%ds)", 60 - it)
            btnSendCode.isEnabled = false
            btnSendCode.setTextColor(Color.parseColor("#999999"))
        }, {
            // The second callback restores the original label, enables the button and sets the
            // theme colour so a new code can be requested.
            btnSendCode.text = "获取验证码"
            btnSendCode.isEnabled = true
            btnSendCode.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.theme_color))
        }, {

        })
    }
}
