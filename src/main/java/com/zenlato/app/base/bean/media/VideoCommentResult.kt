/*
 * Holds a single Long, idVal, as the only field of this result.
 */
package com.zenlato.app.base.bean.media

data class VideoCommentResult(
    val idVal: Long
)
