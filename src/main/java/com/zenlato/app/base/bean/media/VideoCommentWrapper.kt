/*
 * Pairs a nullable comment list with a nullable list of liked comment ids.
 */
package com.zenlato.app.base.bean.media

data class VideoCommentWrapper(
    val comments: List<VideoComment>?,
    val likeCommentIds: List<Long>?
)
