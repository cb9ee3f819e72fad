/*
 * Sends a comment typed in the text input dialog through the same path as the inline input field.
 * The listener copies the dialog's text into the inline view, then passes every view and the video
 * id to the fragment's shared send routine.
 */
package com.zenlato.app.module.media.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.zenlato.app.module.media.view.TCInputTextMsgDialog

class VideoPlayFragmentShowComment3(
    private val etInputComment: TextView,
    private val fragment: VideoPlayFragment,
    private val vodId: Long,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val videoCommentListView: RecyclerView,
    private val tvCommentNumber: TextView
) : TCInputTextMsgDialog.OnTextSendListener {
    override fun onTextSend(msg: String?, filter: Boolean) {
        // A null message sets the view's text to null. The filter flag is not used.
        etInputComment.text = msg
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
