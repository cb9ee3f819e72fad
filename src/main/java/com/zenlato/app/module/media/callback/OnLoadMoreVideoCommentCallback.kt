/*
 * Reports one page of video comments: onLoadSuccess gets the page, which may be null, and onFail
 * gets the error.
 */
package com.zenlato.app.module.media.callback

import com.zenlato.app.base.bean.media.VideoCommentWrapper

/**
 * 视频评论分页加载回调
 */
interface OnLoadMoreVideoCommentCallback {
    fun onLoadSuccess(videoCommentWrapper: VideoCommentWrapper?)

    fun onFail(throwable: Throwable)
}
