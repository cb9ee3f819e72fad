/*
 * Shows the last account-deletion step and hands the trimmed input to the caller through confirm.
 * The step's title, text and input hint come from the arguments. This fragment compares nothing;
 * checking the two numbers is left to the callback.
 */
package com.zenlato.app.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractFragment

/**
 * 账号注销最后一步：确认。arguments："title"、"content"、"confirm"（输入框的提示语）
 *
 * 用户在此输入当前账号绑定的手机号，[confirm] 把输入与登录时保存的手机号一并交给调用方核对
 */
class ConfirmOfDeleteFragment : AbstractFragment() {

    /**
     * Null until onViewCreated runs, so a confirm call made earlier passes a null input.
     */
    private var etConfirmPhone: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_of_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvStepTitle).text = arguments?.getString("title") ?: ""
        view.findViewById<TextView>(R.id.tvStepContent).text = arguments?.getString("content") ?: ""
        etConfirmPhone = view.findViewById(R.id.etConfirmPhone)
        // A missing or empty "confirm" argument keeps whatever hint the layout defines.
        arguments?.getString("confirm")?.takeIf { it.isNotEmpty() }?.let { etConfirmPhone?.hint = it }
    }

    /**
     * 回调 (输入的手机号, 账号的手机号)
     */
    fun confirm(callback: (phone: String?, pin: String?) -> Unit) {
        val input = etConfirmPhone?.text?.toString()?.trim()
        // The second callback argument is the value stored under "mobile" in defaultMMKV, which
        // may be null when nothing is stored.
        callback(input, defaultMMKV.decodeString("mobile"))
    }
}
