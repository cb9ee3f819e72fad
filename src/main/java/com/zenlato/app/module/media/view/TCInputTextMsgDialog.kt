/*
 * A dialog anchored to the bottom of the screen with a text field and a send button. Both the
 * button and the keyboard's send action go through sendText, which passes the text to the
 * listener, clears the field, hides the keyboard and dismisses the dialog.
 */
package com.zenlato.app.module.media.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zenlato.app.base.utils.AppTools
import com.prinoza.hhw.android.R

/**
 * 文字输入弹窗：一个输入框和一个发送按钮，点击发送后把输入的文字交给监听者
 */
class TCInputTextMsgDialog(context: Context) : Dialog(context, R.style.TransparentDialogStyle) {

    fun interface OnTextSendListener {
        fun onTextSend(msg: String?, tanMuOpen: Boolean)
    }

    private val etInputMessage: EditText
    private var mOnTextSendListener: OnTextSendListener? = null

    init {
        setContentView(R.layout.dialog_input_text_msg)
        window?.setGravity(Gravity.BOTTOM)
        etInputMessage = findViewById(R.id.et_input_message)
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener { sendText() }
        // Only the send action is consumed; other editor actions return false and keep their
        // default handling.
        etInputMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText()
                true
            } else {
                false
            }
        }
    }

    /**
     * Passing null removes the listener; sending then still clears the field and closes the
     * dialog.
     */
    fun setmOnTextSendListener(onTextSendListener: OnTextSendListener?) {
        mOnTextSendListener = onTextSendListener
    }

    fun setInputHint(hint: String) {
        etInputMessage.hint = hint
    }

    /**
     * 文字交给监听者后清空输入框并关闭弹窗；弹幕开关不在本弹窗中，始终为false
     */
    private fun sendText() {
        // The text is passed as typed, without trimming, and an empty field is sent as an empty
        // string.
        val msg = etInputMessage.text.toString()
        mOnTextSendListener?.onTextSend(msg, false)
        etInputMessage.setText("")
        AppTools.hideSoftInput(etInputMessage)
        dismiss()
    }
}
