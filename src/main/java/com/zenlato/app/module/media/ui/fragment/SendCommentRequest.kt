/*
 * Suspends on the fragment's videoViewModel.commentVideoAsync for the given vodId and comment, and
 * returns its BaseResult unchanged.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.media.VideoCommentResult

suspend fun sendCommentRequest(fragment: PlayVideoFragment, vodId: Long, comment: String) : BaseResult<VideoCommentResult> {
    return fragment.videoViewModel.commentVideoAsync(vodId, comment)
}
