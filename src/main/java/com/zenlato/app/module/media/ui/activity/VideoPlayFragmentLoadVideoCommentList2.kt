/*
 * Success callback for loading more video comments that forwards the loaded VideoCommentWrapper to
 * onLoadSuccess.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback

class VideoPlayFragmentLoadVideoCommentList2(
    private val callback: OnLoadMoreVideoCommentCallback?,
) : (VideoCommentWrapper) -> Unit {
    override fun invoke(it: VideoCommentWrapper) {
        // If the callback is null, this call does nothing.
        callback?.onLoadSuccess(it)
    }
}
