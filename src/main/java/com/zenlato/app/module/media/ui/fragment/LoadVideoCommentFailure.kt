/*
 * Forwards a failed comment page load to the optional callback's onFail; with a null callback the
 * error is dropped.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback

internal class LoadVideoCommentFailure(private val callback: OnLoadMoreVideoCommentCallback?) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback?.onFail(it)
    }
}
