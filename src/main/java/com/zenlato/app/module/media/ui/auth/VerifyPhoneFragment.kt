/*
 * Masks the stored mobile number on screen, requests an SMS code, and submits the typed code for
 * verification. Views are bound in onViewCreated, then onActivityCreated fills the number and
 * calls initData to wire the listeners. The SendVerifyMobileResult saved after a code request
 * supplies codeLen, which gates the next button, and codeId, which goes with the code to
 * verifyMobileAsync. A successful verification hands verifyId to the hosting VerifyActivity's
 * realName.
 */
package com.zenlato.app.module.media.ui.auth

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.R
import com.zenlato.app.base.bean.SendVerifyMobileResult
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class VerifyPhoneFragment : AbstractFragment(), View.OnClickListener {
    val liveViewModel: LiveViewModel by viewModels()

    lateinit var tvBindPhone: TextView
    lateinit var tv_get_code: TextView
    lateinit var ed_code: EditText

    companion object {
        fun newInstance() = VerifyPhoneFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.prinoza.hhw.android.R.layout.fragment_author_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvBindPhone = view.findViewById(com.prinoza.hhw.android.R.id.tvBindPhone)
        tv_get_code = view.findViewById(com.prinoza.hhw.android.R.id.tvSendCode)
        ed_code = view.findViewById(com.prinoza.hhw.android.R.id.etSmsCode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to empty when defaultMMKV is null or has no entry, and then the label keeps
        // its layout text.
        var mobile: CharSequence = defaultMMKV?.getString("mobile", "") ?: ""
        if (mobile.isNotEmpty()) {
            // Replaces the characters at indices 3 to 6, so "13812345678" becomes "138****5678".
            mobile = mobile.replaceRange(3, 7, "****").toString()
            tvBindPhone.text = mobile
        }
        initData(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the timestamp means the first tap on a recreated view is not swallowed by the
        // throttle.
        lastClickTime = 0L
    }

    fun initData(savedInstanceState: Bundle?) {
        tv_get_code.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.next_to)!!.setOnClickListener(this)
        ed_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Before any code is requested, codeLen is null and the button stays disabled.
                // With codeLen 6, typing the sixth digit enables it and deleting one disables it
                // again.
                view?.findViewById<TextView>(R.id.next_to)!!.isEnabled = s?.length == sendVerifyMobileResult?.codeLen
            }
        })
    }

    /**
     * One timestamp serves both buttons, so tapping next within 500 ms of requesting a code is
     * ignored too.
     */
    var lastClickTime = 0L
    var sendVerifyMobileResult: SendVerifyMobileResult? = null

    override fun onClick(v: View) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        if (v == tv_get_code) {
            // On success the result is kept for the text watcher and for verification, and the
            // countdown disables the button.
            launchWithNonResult1({
                liveViewModel.sendVerifyMobileAsync()
            }, {
                sendVerifyMobileResult = it
                countDown()
            }, {
            }, true)
        } else if (v == view?.findViewById<View>(R.id.next_to)) {
            val code = ed_code.text.toString().trim()
            // Without a requested code there is no codeId to send, so the tap does nothing.
            if (sendVerifyMobileResult == null) {
                return
            }
            val dialog = showLoading(requireContext())

            // The handler keeps a thrown failure from the thread's uncaught handler; the
            // completion handler below shows its message.
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val result = liveViewModel.verifyMobileAsync(code, sendVerifyMobileResult!!.codeId)
                if (result.isSuccess()) {
                    // A success without a verifyId is handled like a failure, and its message
                    // reaches the toast in the completion handler.
                    val verifyId = result.data?.verifyId ?: run {
                        throw RuntimeException(result.msg)
                    }
                    (requireActivity() as VerifyActivity).realName(verifyId)
                } else {
                    throw RuntimeException(result.msg)
                }
            }.invokeOnCompletion {
                dialog.dismiss()
                if (it != null) {
                    ToastUtils.showShort(it.message)
                }
            }
        }
    }

    fun countDown() {
        lifecycleScope.launch {
            // One tick per second for 60 seconds before the code can be requested again
            flow {
                for (i in 0 until 60) {
                    emit(i)
                    delay(1000)
                }
            }.collect {
                tv_get_code.setTextColor(Color.parseColor("#999999"))
                // Emission 0 shows 60 and emission 59 shows 1. The flow then ends one second
                // later.
                tv_get_code.text = String.format("重新获取(%ds)", 60 - it)
                tv_get_code.isEnabled = false
            }
        }.invokeOnCompletion {
            tv_get_code.setTextColor(Color.parseColor("#ff1caea0"))
            tv_get_code.isEnabled = true
            tv_get_code.text = "获取验证码"
        }
    }
}
