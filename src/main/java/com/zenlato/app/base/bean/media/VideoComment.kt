/*
 * One comment's data; commentId defaults to -1, and only likeCount can change after creation.
 */
package com.zenlato.app.base.bean.media

data class VideoComment(
    val commentId: Long = -1,
    val createtime: String,
    val likeCommentIds: List<Long>?,
    var likeCount: Int,
    val nickname: String,
    val text: String,
    val userId: Int,
    val userImg: String?
)
