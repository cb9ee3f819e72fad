/*
 * Shows the end-of-live screen from extras in the launching intent: the anchor's nickname, avatar
 * and close details. The integer extra live_close_type picks how the shared followAnchor button
 * behaves. Type 1 makes it a follow toggle backed by LiveViewModel. Type 2 shows the close remark
 * as the title and makes the button close the screen. The follow state is a local variable
 * captured by the click handler and changes only after the request succeeds. Back presses are
 * ignored, so the screen closes only through ivClose or, for type 2, the button.
 */
package com.zenlato.app.module.media.live

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R
import de.hdodenhof.circleimageview.CircleImageView

class LiveWatchCloseActivity : AbstractActivity() {
    private val liveViewModel by viewModels<LiveViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        val name = intent.getStringExtra("nickname")
        findViewById<TextView>(R.id.mLiveName).text = name
        val avatar = intent.getStringExtra("avatar")
        val headImg = findViewById<CircleImageView>(R.id.mLiveAvatar)
        // The avatar path goes through generateImgPath, and the default head image shows while
        // loading and when loading fails.
        Glide.with(this).load(avatar.generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(headImg)
        // A missing extra counts as 1. Values other than 1 and 2 match neither branch, so the
        // button keeps its layout look and gets no click action.
        val closeType = intent.getIntExtra("live_close_type", 1)
        val followBtn = findViewById<TextView>(R.id.followAnchor)
        // Converts 19dp to pixels for the gradient's corner radius, for example 38px at a display
        // density of 2.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19f, resources.displayMetrics)
        if (closeType == 1) {
            // Mutable because the success callback flips it. Each click sends !isFollow, so
            // starting from false the first click requests true and the next requests false.
            var isFollow = intent.getBooleanExtra("is_follow",false)
            followBtn.background = radius.getGradientDrawable(
                Color.parseColor("#FF7246"),
                Color.parseColor("#F85F64")
            )
            if (isFollow){
                followBtn.text = "已关注"
            }else{
                followBtn.text = "关注主播"
            }
            followBtn.singleClick {
                // Read again on each click, and 0 when the extra is absent.
                val userId = intent.getLongExtra("user_id", 0L)
                launchWithNullResult2(
                    block = {
                        liveViewModel.followAsync(userId, !isFollow)
                    },
                    onSuccess = {
                        if (isFollow){
                            showToast("取消关注成功")
                        }else{
                            showToast("关注主播成功")
                        }
                        isFollow = !isFollow
                        followBtn.text = if (isFollow) "已关注" else "关注主播"
                    },
                    onError = {},
                    true
                )
            }
        }
        if (closeType == 2) {
            val remark = intent.getStringExtra("live_close_remark")
            // title2 is hidden so that only the remark shows as the heading.
            findViewById<TextView>(R.id.title2).isVisible = false
            findViewById<TextView>(R.id.title).text = remark
            followBtn.background = radius.getGradientDrawable(
                Color.parseColor("#2CCABF"),
                Color.parseColor("#119B8B")
            )
            followBtn.text = "确定"
            followBtn.singleClick {
                finish()
            }
        }
        findViewById<View>(R.id.ivClose).singleClick {
            finish()
        }
    }

    override fun finishCurrentActivity() {

    }

    /**
     * The empty body swallows back presses.
     */
    override fun onBackPressed() {

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun getLayout(): Int {
        return R.layout.activity_watch_live_close
    }
}
