/*
 * Collects a real name and an ID card number and submits them as JSON for real-name verification.
 * The name field's hint comes from the "name" argument, and the Next button is enabled only while
 * the ID text matches a 15- or 18-digit ID card pattern. On click, the trimmed name is checked,
 * then a body with "name" and "cardNo" goes to verifyRealNameAsync.
 */
package com.zenlato.app.module.mine.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.RegexUtils
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.ui.VerifyUserInfoActivity
import com.prinoza.hhw.android.R
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class VerifyIdentityFragment : AbstractFragment() {
    val userViewModel: UserViewModel by viewModels()
    lateinit var tvVerifyIDNumber: EditText
    lateinit var tvVerifyName: AppCompatEditText
    lateinit var btnNext: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verify_identity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no bundle was set, and the cast fails when "name" is
        // missing or not a String, so create this fragment through newInstance with that key.
        val name  = requireArguments().get("name") as String
        tvVerifyName = view.findViewById<AppCompatEditText>(R.id.tvVerifyName).also {
            // The name is shown only as a hint, so the field starts empty and the user must type
            // the name.
            it.hint = name
        }
        // btnNext must be assigned before the watcher below is added, because afterTextChanged
        // writes to it.
        btnNext = view.findViewById<TextView>(R.id.btnNext)
        // 校验身份证格式
        tvVerifyIDNumber = view.findViewById<EditText>(R.id.tvVerifyIDNumber).also {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit, so deleting a character from a valid number disables
                    // the button again.
                    if(RegexUtils.isIDCard18(s?.toString()) || RegexUtils.isIDCard15(s?.toString())) {
                        btnNext.isEnabled = true
                    } else {
                        btnNext.isEnabled = false
                    }
                }

            })
        }
        btnNext.singleClick {
            val realName = tvVerifyName.text.toString().trim()
            // A name like "Li*" is rejected here with a toast and no request is sent.
            if(realName.isEmpty() || realName.contains("*")) {
                showToast("请填写真实姓名")
                return@singleClick
            }
            val id = tvVerifyIDNumber.text.toString().trim()
            val json = JSONObject().apply {
                put("name", realName)
                put("cardNo", id)
            }
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            launchWithNullResult(
                { userViewModel.verifyRealNameAsync(body) }, {
                    (requireActivity() as? VerifyUserInfoActivity)?.updatePassword()
                }, {
                }, true)
        }
    }

    companion object {
        /**
         * The given bundle becomes the arguments read in onViewCreated.
         */
        fun newInstance(bundle: Bundle) = VerifyIdentityFragment().apply {
            arguments = bundle
        }
    }
}
