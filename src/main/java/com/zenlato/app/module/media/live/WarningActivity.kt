/*
 * Builds one radio button per reason at runtime, then on submit packs the ids from the intent, the
 * chosen reason's text and the trimmed description into a JSON body and passes it to warnAsync.
 * Missing extras fall back to refType 1 and refId 0.
 */
package com.zenlato.app.module.media.live

import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.viewModels
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * 举报：reports a live room (refType 1) or a video (refType 2), refId naming it. The user picks a
 * reason and may add a description; the report goes to the server and the screen closes.
 */
class WarningActivity : AbstractActivity() {

    private val liveViewModel: LiveViewModel by viewModels()

    private val reasons = listOf("色情低俗", "政治敏感", "违法犯罪", "虚假欺诈", "侵权", "其他")

    override fun getLayout(): Int = R.layout.activity_warning

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "举报"
        val refType = intent.getIntExtra("refType", 1)
        val refId = intent.getLongExtra("refId", 0L)
        val reasonGroup = findViewById<RadioGroup>(R.id.mWarnReasonGroup)
        reasons.forEachIndexed { index, reason ->
            reasonGroup.addView(RadioButton(this).apply {
                // Ids start at 1 because checkedRadioButtonId is -1 when nothing is checked; the
                // check below treats any id of 0 or less as no choice, and checked - 1 maps back
                // into reasons, e.g. the third button has id 3 and reads reasons[2].
                id = index + 1
                text = reason
            })
        }
        val content = findViewById<EditText>(R.id.etWarnContent)
        findViewById<TextView>(R.id.btnWarnSubmit).singleClick {
            val checked = reasonGroup.checkedRadioButtonId
            if (checked <= 0) {
                showToast("请选择举报原因")
                return@singleClick
            }
            // The description may be empty; only the reason is required before sending.
            val body = JSONObject()
                .put("refType", refType)
                .put("refId", refId)
                .put("reason", reasons[checked - 1])
                .put("content", content.text.toString().trim())
            launchWithNullResult2({
                liveViewModel.warnAsync(
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())
                )
            }, {
                showToast("举报成功")
                finish()
            }, {}, true)
        }
    }
}
