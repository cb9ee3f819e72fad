/*
 * Second step of the flow: collects a name and an ID card number and submits them with the
 * verify_id from the arguments. The submit button is enabled when the name is longer than one
 * character and the card passes RegexUtils.isIDCard18Exact. The request runs on the IO dispatcher
 * through the activity's shared LiveViewModel. On success the result goes to
 * VerifyActivity.verifyFace. Every failure is turned into an exception and reported in one
 * completion handler, which also dismisses the loading dialog. The fragment casts its host to
 * VerifyActivity, so it works only inside that activity.
 */
package com.zenlato.app.module.media.ui.auth

import android.content.Context
import android.content.Intent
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
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyNameFragment: AbstractFragment() {
    companion object {
        /**
         * The bundle must hold a Long under "verify_id", which is read when the button is clicked.
         */
        fun newInstance(b: Bundle):VerifyNameFragment {
            return VerifyNameFragment().apply {
                arguments = b
            }
        }
    }
    lateinit var ed_name: EditText
    lateinit var ed_card: EditText
    lateinit var complete: TextView
    lateinit var tvUSerAgreement: TextView
    lateinit var liveViewModel: LiveViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not VerifyActivity; otherwise shares its
        // activity-scoped view model.
        liveViewModel = (requireActivity() as VerifyActivity).liveViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_real_name, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ed_name = view.findViewById(R.id.etUserName)
        complete = view.findViewById(R.id.complete)
        ed_card = view.findViewById(R.id.etCardNumber)
        tvUSerAgreement = view.findViewById(R.id.tvUSerAgreement)
        // Joins two text parts in grey and the theme colour. Clicking opens WebActivity with a
        // title and AgreementUtils.liveUrl.
        tvUSerAgreement.text = KtTools.setColorfulText(
            "开通即同意",
            "《主播入驻协议》",
            Color.parseColor("#ACACAC"), ContextCompat.getColor(requireContext(),R.color.theme_color)
        )
        tvUSerAgreement.singleClick {
            startActivity(
                Intent(
                    requireContext(),
                    WebActivity::class.java
                )
                    .putExtra("title", "主播入驻协议")
                    .putExtra("url", AgreementUtils.liveUrl)
            )
        }
    }

    /**
     * initData runs here, after onViewCreated has bound the lateinit views, so the listeners can
     * reference them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData(savedInstanceState)
    }


    fun initData(savedInstanceState: Bundle?) {
        ed_card.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Re-evaluated on each card edit using the name's current length. For example, a
            // two-character name plus a card that passes the 18-character check enables the
            // button.
            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null) {
                    complete.isEnabled = ed_name.text.length > 1 && RegexUtils.isIDCard18Exact(p0.toString())
                }
            }

        })
        complete.setOnClickListener {
            val name = ed_name.text.toString()
            // Empty checks still run on click, independent of the enabled state.
            if (name.isEmpty()) {
                ToastUtils.showShort("用户名无效")
                return@setOnClickListener
            }
            val card = ed_card.text.toString()
            if (card.isEmpty()) {
                ToastUtils.showShort("身份证号码无效")
                return@setOnClickListener
            }
            // get returns Any?, so the cast throws if the argument is missing or not a Long.
            val verifyMid = requireArguments().get("verify_id") as Long
            // The dialog handle is dismissed in invokeOnCompletion, on both success and failure.
            val job = showLoading(requireContext())
            // The handler only prints the stack trace. The job still completes exceptionally, so
            // invokeOnCompletion receives the throwable and shows its message.
            lifecycleScope
                .launch(Dispatchers.Main + CoroutineExceptionHandler { coroutineContext, throwable ->
                    throwable.printStackTrace()

                }) {
                    // The request is moved to IO; the result comes back on Main, so the activity
                    // call below touches the UI safely.
                    val result = withContext(Dispatchers.IO) {
                        liveViewModel.verifyIDCardAsync(name, card, verifyMid)
                    }
                    // A null payload and a failed result both become exceptions. They reach the
                    // single toast path, which shows the RuntimeException message or result.msg.
                    if (result.isSuccess())  {
                        val data =
                            result.data ?: throw RuntimeException("认证结果为null")
                        (requireActivity() as VerifyActivity).verifyFace(data, verifyMid)
                    } else {
                        throw RuntimeException(result.msg)
                    }
                }.invokeOnCompletion {
                    job.dismiss()
                    if (it != null) {
                        ToastUtils.showShort(it.message)
                    }
                }
        }
    }

}
