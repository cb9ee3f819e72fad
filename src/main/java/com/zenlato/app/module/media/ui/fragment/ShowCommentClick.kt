/*
 * Handles clicks inside comment list items, and only the tvCommentNumber view acts, by toggling
 * that comment's like. It builds three parts and hands them to the fragment's
 * launchWithNullResult2: ShowCommentLike as the request, ShowCommentUpdate to adjust the count and
 * the liked-id list on success, and ShowCommentFailure to ignore errors.
 */
package com.zenlato.app.module.media.ui.fragment

import android.view.View
import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.prinoza.hhw.android.R

internal class ShowCommentClick(
    private val videoCommentAdapter: VideoCommentAdapter,
    private val fragment: PlayVideoFragment,
    private val vodId: Long,
    private val likeCommentIdList: MutableList<Long>
) : (View, Int) -> Unit {
    override fun invoke(data: View, position: Int) {
        // Clicks on any other child view fall through and do nothing.
        when (data.id) {
            R.id.tvCommentNumber -> {
                // The view's tag holds the current like state: 0 means not yet liked, so this
                // click likes, and any other value unlikes. The same tag is passed to both the
                // request and the update so the two agree.
                val tag = data.tag as Int
                // The cast assumes the adapter item at this position is a VideoComment.
                val commentData = videoCommentAdapter.data[position] as VideoComment
                val commentId = commentData.commentId
                fragment.launchWithNullResult2(
                    block = ShowCommentLike(
                        fragment,
                        commentId,
                        vodId,
                        tag
                    ),
                    onSuccess = ShowCommentUpdate(
                        tag,
                        commentData,
                        likeCommentIdList,
                        commentId,
                        videoCommentAdapter,
                        position
                    ),
                    onError = ShowCommentFailure,
                    true
                )
            }
        }
    }
}
