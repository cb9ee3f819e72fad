/*
 * Shows the takedown details for one video and lets the user submit an appeal reason, or shows an
 * earlier appeal read-only. onCreate reads the video id from the intent, wires the toolbar, the
 * submit button and the text watcher, then requests the appeal info through VideoViewModel. When
 * the request succeeds it stores the result in videoAppealInfo and fills the texts. The submit
 * handler uses the stored handleId, so a submit does nothing until the info has loaded.
 */
package com.zenlato.app.module.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.zenlato.app.base.bean.VideoAppealInfo
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.viewmodel.VideoViewModel
import com.prinoza.hhw.android.R

class VideoAppealActivity:AbstractActivity() {
    companion object{
        /**
         * Stores vodId as a Long extra under "vodId", the key onCreate reads back.
         */
        fun start(vodId:Long,context: Context) {
            context.startActivity(Intent(context,VideoAppealActivity::class.java).putExtra("vodId",vodId))
        }

        /**
         * Delegates to start with no extra setup.
         */
        fun startFromMyVideoList(vodId: Long,context: Context) {
            VideoAppealActivity.start(vodId,context)
        }
    }

    private val videoViewModel by viewModels<VideoViewModel>()
    /**
     * Stays null until the info request succeeds, and the submit click returns early while it is
     * null.
     */
    private var videoAppealInfo:VideoAppealInfo? = null

    override fun getLayout(): Int {
        return R.layout.activity_video_appeal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to 0, which is still sent in the info request.
        val vodId = intent.getLongExtra("vodId",0)
        toolbarTitle.text = "视频申诉"
        right_menu.visibility = View.VISIBLE
        right_menu.singleClick{
            finish()
        }
        val tvLimit = findViewById<AppCompatTextView>(R.id.tvLimit)
        val etInputAppeal = findViewById<AppCompatEditText>(R.id.etInputAppeal)
        val tvDescription = findViewById<AppCompatTextView>(R.id.tvDescription)
        val tvReason = findViewById<AppCompatTextView>(R.id.tvReason)
        val tvExplain = findViewById<AppCompatTextView>(R.id.tvExplain)
        val tvInputAppeal = findViewById<AppCompatTextView>(R.id.tvInputAppeal)
        val title4 = findViewById<AppCompatTextView>(R.id.title4)
        val tvCommitAppeal = findViewById<AppCompatTextView>(R.id.tvCommitAppeal)
        // Grey background while disabled, gradient background while enabled
        val commitBg = StateListDrawable()
        // Converts 19dp to pixels so both button backgrounds share the same corner radius.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19f, resources.displayMetrics)
        val disabledBg: ShapeDrawable = getShapeDrawable(radius, Color.parseColor("#FFE8E8E8"))
        // The negated attribute matches any state without enabled, so this entry is used only
        // while the button is disabled.
        commitBg.addState(intArrayOf(-android.R.attr.state_enabled), disabledBg)
        val enabledBg: GradientDrawable = getGradientDrawable(radius, Color.parseColor("#2CCABF"), Color.parseColor("#119B8B"))
        commitBg.addState(intArrayOf(android.R.attr.state_enabled), enabledBg)
        tvCommitAppeal.background = commitBg
        // Starts disabled because the editor is empty, and afterTextChanged turns it on once text
        // appears.
        tvCommitAppeal.isEnabled = false
        tvCommitAppeal.singleClick{
            if (this.videoAppealInfo == null) {
                return@singleClick
            }
            // The text is trimmed here, but the button is enabled by untrimmed length. For
            // example, "  " enables the button, trims to "" and the click returns without sending.
            val str = etInputAppeal.text?.toString()?.trim()
            if (str.isNullOrEmpty()) {
                return@singleClick
            }
            // handleId is read from videoAppealInfo, which was checked for null above. The screen
            // closes only after the commit succeeds.
            launchWithNullResult2(
                block = {
                    videoViewModel.commitVideoAppealInfo(str,videoAppealInfo!!.handleId)
                },
                onSuccess = {
                    finish()
                }, onError = {}, true
            )
        }
        // The span covers index 0 only, so the first space is drawn as the icon and the second
        // space separates it from the hint text.
        val start = SpannableStringBuilder("  请简要描述申诉理由")
        val imageSpan = ImageSpan(this, R.drawable.video_describe)
        start.setSpan(imageSpan,0,1,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        etInputAppeal.hint = start
        etInputAppeal.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString()
                // The counter shows the raw length including spaces, so "ab " shows 3.
                tvLimit.text = "${str?.length ?: 0}"
                if (str != null && str.isNotEmpty()) {
                    tvCommitAppeal.isEnabled = true
                } else {
                    tvCommitAppeal.isEnabled = false
                }
            }

        })
        // vodId is converted to Int for the request map, so values outside the Int range wrap.
        launchWithNonResult1(
            block = {
                videoViewModel.videoAppealInfo(mapOf("vodId" to vodId.toInt()))
            },
            onSuccess = {
                this.videoAppealInfo = it
                tvDescription.text = it.title
                tvReason.text = it.downShelfReason
                tvExplain.text = it.downShelfExplain
                if (it.handleStatus == 2) {
                    return@launchWithNonResult1
                }
                tvInputAppeal.visibility = View.VISIBLE
                tvInputAppeal.text = it.userAppeal
                etInputAppeal.visibility = View.GONE
                tvCommitAppeal.visibility = View.GONE
                title4.visibility = View.GONE
                tvLimit.visibility = View.GONE
            },
            onError = {}, true
        )
    }
}
