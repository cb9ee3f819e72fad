/*
 * Passes a loaded comment page wrapper to the optional callback's onLoadSuccess; with a null
 * callback the result is dropped.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback

internal class LoadVideoCommentSuccess(private val callback: OnLoadMoreVideoCommentCallback?) :
    (VideoCommentWrapper) -> Unit {
    override fun invoke(it: VideoCommentWrapper) {
        callback?.onLoadSuccess(it)
    }
}
