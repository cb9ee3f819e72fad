/*
 * Pairs one PushVideoComment with a list of User objects related to it.
 */
package com.zenlato.app.base.bean.message

data class PushVideoCommentWithUser(
    val comment: PushVideoComment,// 评论基础信息
    val userList: List<User>// 与评论相关的人员列表
)
