/*
 * Success step for a comment like toggle. It adjusts the comment's like count and the liked-id
 * list, then asks the adapter to refresh the tvCommentNumber view at position.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.prinoza.hhw.android.R

internal class ShowCommentUpdate(
    private val tag: Int,
    private val commentData: VideoComment,
    private val likeCommentIdList: MutableList<Long>,
    private val commentId: Long,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val position: Int
) : suspend (Any?) -> Unit {
    override suspend fun invoke(data: Any?) {
        // Tag 0 means the comment was just liked, so a count of 5 becomes 6 and commentId is
        // added; otherwise 5 becomes 4 and commentId is removed.
        if (tag == 0) {
            commentData.likeCount++
            likeCommentIdList.add(commentId)
        } else {
            commentData.likeCount--
            likeCommentIdList.remove(commentId)
        }
        videoCommentAdapter.notifyChildViewChanged(
            likeCommentIdList,
            position,
            R.id.tvCommentNumber
        )
    }
}
