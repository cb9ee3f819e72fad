/*
 * Suspend block that posts one comment for the given video through the fragment's view model and
 * returns its result unchanged.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.media.VideoCommentResult

class VideoPlayFragmentShowCommentSendMsg1(
    private val fragment: VideoPlayFragment,
    private val vodId: Long,
    private val comment: String
) : suspend () -> BaseResult<VideoCommentResult> {
    override suspend operator fun invoke(): BaseResult<VideoCommentResult> {
        return  fragment.videoViewModel.commentVideoAsync(vodId, comment)
    }
}
