/*
 * Collects feedback text and optional pictures, then posts them as one JSON body. Typing refreshes
 * a trimmed-length counter and enables the submit button only for non-blank text. On click, any
 * pictures are uploaded first and their returned paths are stored under "imgs", then the body is
 * sent. Success closes the loading dialog, shows a toast and finishes the screen; a failed
 * response is thrown so the error lambda closes the dialog.
 */
package com.zenlato.app.module.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.base.widget.LoadingDialog
import com.prinoza.hhw.android.R
import kotlinx.coroutines.delay
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class FeedbackActivity : AbstractActivity() {
    val commonViewModel by viewModels<CommonViewModel>()
    private var mFeedbackLoading: LoadingDialog? = null
    val tvFeedbackContent: AppCompatEditText by lazy {
        findViewById(R.id.tvFeedbackContent)
    }
    val mFeedbackListView: CommentPictureListView by lazy {
        findViewById(R.id.mFeedbackListView)
    }
    val btnFeedback: TextView by lazy {
        findViewById(R.id.btnFeedback)
    }
    val tvFeedbackLength: TextView by lazy {
        findViewById(R.id.tvFeedbackLength)
    }
    /**
     * One object is reused across clicks, so each put replaces the same "text" or "imgs" key
     * rather than adding a new one.
     */
    private val requestBody = JSONObject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "用户反馈"
        tvFeedbackContent.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Length is measured after trimming, so "  ab " shows "2/200"; whitespace-only
                // input gives 0, which also disables the button.
                val length = p0?.toString()?.trim()?.length
                if (length!=null && length>0){
                    tvFeedbackLength.text="${length}/200"
                    btnFeedback.isEnabled=true
                }else{
                    tvFeedbackLength.text="0/200"
                    btnFeedback.isEnabled=false
                }
            }

        })
        btnFeedback.singleClick {
            val content = tvFeedbackContent.text.toString().trim()
            if (content.isEmpty()) {
                "请先填写反馈内容".showToast()
                return@singleClick
            }
            requestBody.put("text", content)
            mFeedbackLoading = showLoading()
            val adapterPictureList = mFeedbackListView.getAdapterPictureList()
            launchUI({
                if (adapterPictureList.isNotEmpty()) {
                    // Each key is the text after the last dot of a picture URL, so "dir/a.jpg"
                    // gives "jpg".
                    val fileKeys = adapterPictureList.mapNotNull { it.url?.substringAfterLast(".") }
                    val files = adapterPictureList.map { it.url!! }
                    // This suspends until the upload returns one result per uploaded file; each
                    // result's path goes into the array.
                    val responseCosResultList = commonViewModel.uploadImage(6, fileKeys, files)
                    val jsonArr = JSONArray()
                    responseCosResultList.forEach { jsonArr.put(it.path) }
                    requestBody.put("imgs", jsonArr)
                }
                val requestBodyOfContent = RequestBody.create(
                    MediaType.parse("application/json"), requestBody.toString(
                    )
                )
                // await suspends the coroutine until the feedback response arrives.
                val await = commonViewModel.feedbackAsync(requestBodyOfContent).await()
                if (await.isSuccess()) {
                    mFeedbackLoading?.dismiss()
                    mFeedbackLoading=null
                    "反馈成功".showToast()
                    // The screen stays open for 200 ms after the toast before it closes.
                    delay(200)
                    this@FeedbackActivity.finish()
                } else {
                    // The exception routes a server-side failure into the error lambda below.
                    throw ApiException(await.msg,await.code)
                }
            }, {
                // Clearing the reference lets the next click open a fresh dialog.
                mFeedbackLoading?.dismiss()
                mFeedbackLoading=null
            })
        }

    }

    override fun getLayout() = R.layout.activity_feedback
}
