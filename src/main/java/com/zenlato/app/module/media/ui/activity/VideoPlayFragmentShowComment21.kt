/*
 * Click action that likes or unlikes one comment in the list. It reads the current state from the
 * item view's tag and the comment at position. It then hands launchWithNullResult2 a request step,
 * an update step that adjusts the count and liked-id list, and a no-op error handler.
 */
package com.zenlato.app.module.media.ui.activity

import android.view.View
import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter

class VideoPlayFragmentShowComment21(
    private val itemView: View,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val position: Int,
    private val fragment: VideoPlayFragment,
    private val vodId: Long,
    private val likeCommentIdList: MutableList<Long>,
) : () -> Unit {
    override fun invoke() {
        // Both the request and the update steps treat a tag of 0 as a like and any other value as
        // an unlike.
        val tag = itemView.tag as Int
        // This cast throws if the adapter item at position is not a VideoComment.
        val comment = videoCommentAdapter.data[position] as VideoComment
        val commentId = comment.commentId
        fragment.launchWithNullResult2(
            VideoPlayFragmentShowCommentRequest(fragment, commentId, vodId, tag),
            VideoPlayFragmentShowCommentUpdate(
                tag,
                comment,
                likeCommentIdList,
                commentId,
                videoCommentAdapter,
                position
            ),
            VideoPlayFragmentShowCommentError, true
        )
    }
}
