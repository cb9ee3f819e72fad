/*
 * Suspend success step that ignores the response value, adjusts the comment's like count and the
 * liked-id list, and then redraws that row.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.prinoza.hhw.android.R

class VideoPlayFragmentShowCommentUpdate(
    private val tag: Int,
    private val comment: VideoComment,
    private val likeCommentIdList: MutableList<Long>,
    private val commentId: Long,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val position: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // For example, tag 0 with likeCount 4 gives 5 and adds commentId, while any other tag
        // turns 4 into 3 and removes the first occurrence of the id.
        if (0 == tag) {
            comment.likeCount++
            likeCommentIdList.add(commentId)
        } else {
            comment.likeCount--
            likeCommentIdList.remove(commentId)
        }
        // Refreshes only the tvCommentNumber child at position and passes the updated id list
        // along.
        videoCommentAdapter.notifyChildViewChanged(
            likeCommentIdList,
            position, R.id.tvCommentNumber
        )
    }
}
