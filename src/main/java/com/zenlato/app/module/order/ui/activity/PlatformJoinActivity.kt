/*
 * Collects a written statement and proof pictures for a refund and submits them as a request for
 * platform intervention. A text watcher keeps a character counter in step with the proof text. The
 * submit button uploads any listed pictures through CommonViewModel, joins the returned paths and
 * sends them with the text and the intent's refund id to OrderViewModel, then closes with
 * RESULT_OK on success or shows the returned message.
 */
package com.zenlato.app.module.order.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.android.common.lib.widget.ProofImageLayout
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.ext.colorSpan
import com.zenlato.app.base.ext.launchIO
import com.zenlato.app.base.ext.lazyUnSafe
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.DefaultTextWatcher
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.module.order.OrderViewModel
import com.prinoza.hhw.android.R

/**
 * 申请平台介入
 * */
class PlatformJoinActivity : AbstractActivity() {
    private val mProofImageLayout by lazyUnSafe { findViewById<ProofImageLayout>(R.id.mProofImageLayout) }
    private val tvLimit by lazyUnSafe { findViewById<AppCompatTextView>(R.id.tvLimit) }
    private val mProofEditText by lazyUnSafe { findViewById<AppCompatEditText>(R.id.mProofEditText) }
    private val mCommentPictureListView by lazyUnSafe { findViewById<CommentPictureListView>(R.id.mPictureListView) }

    override fun getLayout(): Int = R.layout.activity_platform_join

    private val commonViewModel by viewModels<CommonViewModel>()
    private val orderViewModel by viewModels<OrderViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //我要举证最多输入300个字
        tvLimit.colorSpan("0/300", ContextCompat.getColor(this, R.color.theme_color), 0, 1)

        mProofEditText.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // A null text returns early and leaves the counter showing its previous value.
                val str = s?.toString()?:return
                // number of leading characters (the digit count) to highlight
                val index: Int = when (str.length) {
                    in 0..9 -> 1
                    in 10..99 -> 2
                    in 100..300 -> 3
                    else -> 0
                }
                // Beyond 300 characters the counter is not redrawn, so it stays at its last value,
                // for example 300/300.
                if (str.length > 300) {
                    return
                }
                // For example, 42 characters give "42/300" with the first 2 characters coloured.
                tvLimit.colorSpan(
                    "${str.length}/300",
                    ContextCompat.getColor(
                        this@PlatformJoinActivity,
                        R.color.theme_color
                    ),
                    0,
                    index
                )
            }
        })

        //提交
        findViewById<View>(R.id.btnPlatformJoin).singleClick {
            // An empty picture list becomes null, so no upload is made and null is sent as the
            // picture list; a missing url becomes an empty string, and each upload gets the text
            // after the url's last dot as its extension. The refund id falls back to 0 when the
            // intent has no "refund_id" extra.
            launchIO (
                 block = {
                     val pictureList = mCommentPictureListView.getAdapterPictureList().map { it.url?:"" }
                         .run { if (isEmpty())null else this }
                         ?.let { urls -> commonViewModel.uploadImage(8, urls.map { it.substringAfterLast(".") }, urls) }
                         ?.joinToString { it.path }

                     val refundId = intent.getLongExtra("refund_id", 0L)
                     val result = orderViewModel.platformJoinAsync(refundId,mProofEditText.text?.toString(),pictureList)

                    if (result.isSuccess()) runOnUiThread {
                        showToast("举证成功")
                        // Tells the launching screen that the request succeeded before this one
                        // finishes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else runOnUiThread {
                        // On failure the activity stays open so the user can retry, showing the
                        // message from the result.
                        showToast(result.msg)
                    }
                }
            )
        }
    }
}
