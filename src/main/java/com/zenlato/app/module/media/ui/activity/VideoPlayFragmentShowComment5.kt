/*
 * Click handler for sending a comment from the inline input field. It closes the keyboard first,
 * then passes the send call as the block to checkLogin. That block calls the same shared routine
 * that the dialog listener uses.
 */
package com.zenlato.app.module.media.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter

class VideoPlayFragmentShowComment5(
    private val etInputComment: TextView,
    private val fragment: VideoPlayFragment,
    private val vodId: Long,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val videoCommentListView: RecyclerView,
    private val tvCommentNumber: TextView
) : (View) -> Unit {
    override fun invoke(view: View) {
        AppTools.hideSoftInput(etInputComment)

        // requireContext throws IllegalStateException if the fragment is not attached when the
        // click arrives.
        fragment.requireContext().checkLogin {
            VideoPlayFragment.showCommentSendMsg(
                etInputComment,
                fragment,
                vodId,
                videoCommentAdapter,
                videoCommentListView,
                tvCommentNumber
            )
        }

    }
}
