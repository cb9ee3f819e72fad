/*
 * Failure counterpart that passes the Throwable to the callback's onFail and does nothing when the
 * callback is null.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback

class VideoPlayFragmentLoadVideoCommentList3(
    private val callback: OnLoadMoreVideoCommentCallback?,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback?.onFail(it)
    }
}
