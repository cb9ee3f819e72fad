/*
 * Collects a payment password in two passes inside VerifyUserInfoActivity. With "repeat" false,
 * the typed password goes to the host's repeatUpdatePassword. With "repeat" true, it is checked
 * against the "password" argument. On a match, its MD5 hash is saved through UserViewModel and the
 * host returns to the account screen. Digits enter only through a bottom-sheet keypad, and the
 * field's full-length callback enables the next button.
 */
package com.zenlato.app.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.MD5Util
import com.zenlato.app.base.widget.PasswordEditText
import com.zenlato.app.base.widget.PayPasswordView
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.ui.VerifyUserInfoActivity
import com.prinoza.hhw.android.R

class UpdatePasswordFragment : AbstractFragment() {

    /** 界面元素 */
    lateinit var passwordEdt: PasswordEditText
    lateinit var btnNext: TextView
    lateinit var tvRepeatError: TextView

    /** 用户 ViewModel */
    val userViewModel: UserViewModel by viewModels()

    /** 重新验证密码 */
    var repeatVerify = false

    /** 上次密码 */
    var lastPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "repeat" must be present as a Boolean, or this cast throws; on the second pass
        // "password" must be a non-null String.
        repeatVerify = requireArguments().get("repeat") as Boolean
        if (repeatVerify) lastPassword = requireArguments().get("password") as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_update_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //init
        tvRepeatError = view.findViewById(R.id.tvRepeatError)
        btnNext = view.findViewById(R.id.btnNext)
        passwordEdt = view.findViewById(R.id.passwordEdt)
        // Shows "confirm password again" on the second pass and "set password" on the first.
        view.findViewById<TextView>(R.id.title).text =
            if (repeatVerify) "请再次确认密码" else "请设置密码"

        // The field is filled only by the keypad dialog's callbacks, so tapping it opens that
        // dialog.
        passwordEdt.singleClick { openPayPasswordDialog() }

        btnNext.singleClick action@{
            val activity = requireActivity()
            // If the host is another activity, the host calls below are skipped through the
            // null-safe call.
            val interfaceActivity = if (activity is VerifyUserInfoActivity) activity else null

            val pwText = passwordEdt.text.toString()

            if (!repeatVerify) {
                // First pass: hand the raw text to the host and stop here, with no local check or
                // save.
                interfaceActivity?.repeatUpdatePassword(pwText)
                return@action

            } else if (pwText != lastPassword) {
                // Mismatch: show the error and clear the field so both entries must be typed
                // again.
                tvRepeatError.visibility = View.VISIBLE
                passwordEdt.setText(null)
                return@action

            } else {
                tvRepeatError.visibility = View.GONE

                launchWithNullResult({
                    // Only the MD5 hash is sent. On success the host returns to the account
                    // screen; the failure callback does nothing.
                    userViewModel.setChargePasswordAsync(MD5Util.MD5(pwText))
                },
                    {
                        interfaceActivity?.returnToUserAccount()
                    },
                    {},
                    true
                )
            }
        }

    }

    /** 开启输入密码弹框 */
    fun openPayPasswordDialog() {
        val payPasswordView = PayPasswordView(requireContext())
        val payDialog = BottomSheetDialog(requireContext())
        payDialog.setContentView(payPasswordView)
        payDialog.setCanceledOnTouchOutside(true)

        //密码键盘回调
        payPasswordView.setOnSoftKeyboardClickListener(object :
            PayPasswordView.OnSoftKeyboardClickListener {
            override fun onClick(number: String) {
                // Any key press hides a previous mismatch error.
                tvRepeatError.visibility = View.GONE
                passwordEdt.addPassword(number)
            }

            override fun delete() {
                tvRepeatError.visibility = View.GONE
                passwordEdt.deletePassword()
            }

        })

        //密码是否输满的回调
        passwordEdt.passwordFullListener = { isFull ->
            if (isFull) payDialog.dismiss()
            btnNext.isEnabled = isFull
        }

        payDialog.show()

    }

    companion object {
        /**
         * The bundle must carry the keys read in onCreate.
         */
        fun newInstance(arguments: Bundle) = UpdatePasswordFragment().apply {
            this.arguments = arguments
        }
    }
}
