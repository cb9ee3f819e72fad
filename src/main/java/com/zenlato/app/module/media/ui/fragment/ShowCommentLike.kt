/*
 * Request step for a comment like toggle. It calls the fragment's view model to like commentId on
 * vodId when tag is 0, or to unlike it otherwise, and returns that result.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.base.BaseResult

internal class ShowCommentLike(
    private val fragment: PlayVideoFragment,
    private val commentId: Long,
    private val vodId: Long,
    private val tag: Int
) : suspend () -> BaseResult<Any?> {
    override suspend fun invoke(): BaseResult<Any?> {
        return with(fragment.videoViewModel) {
            likeVideoCommentAsync(commentId = commentId, vodId = vodId, isLike = tag == 0)
        }
    }
}
