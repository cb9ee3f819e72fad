/*
 * Listener for the comment input dialog. It copies the sent text into etInputComment, then calls
 * the shared showCommentSendMsg with the fragment, the list, the adapter, the counter and the
 * count label.
 */
package com.zenlato.app.module.media.ui.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.zenlato.app.module.media.view.TCInputTextMsgDialog
import com.zenlato.app.module.media.ui.fragment.PlayVideoFragment.Companion.showCommentSendMsg
import kotlin.jvm.internal.Ref

internal class ShowCommentTextSend(
    private val etInputComment: TextView,
    private val fragment: PlayVideoFragment,
    private val vodId: Long,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val videoCommentListView: RecyclerView,
    private val commentCount: Ref.IntRef,
    private val tvCommentNumber: TextView
) : TCInputTextMsgDialog.OnTextSendListener {
    override fun onTextSend(msg: String?, tanMuOpen: Boolean) {
        // showCommentSendMsg is given the field rather than msg, so the text is copied there
        // before the call.
        etInputComment.text = msg
        showCommentSendMsg(
            etInputComment,
            fragment,
            vodId,
            videoCommentAdapter,
            videoCommentListView,
            commentCount,
            tvCommentNumber
        )
    }
}
