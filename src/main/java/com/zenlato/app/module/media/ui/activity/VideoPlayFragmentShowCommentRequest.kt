/*
 * Suspend request step that asks videoViewModel to like or unlike commentId on vodId and returns
 * its BaseResult.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.base.BaseResult

class VideoPlayFragmentShowCommentRequest(
    private val fragment: VideoPlayFragment,
    private val commentId: Long,
    private val vodId: Long,
    private val tag: Int,
) : suspend () -> BaseResult<Any?> {
    /**
     * Passes true only when tag is 0, the same case in which VideoPlayFragmentShowCommentUpdate
     * increments likeCount.
     */
    override suspend fun invoke() =
        fragment.videoViewModel.likeVideoCommentAsync(commentId, vodId, 0 == tag)
}
