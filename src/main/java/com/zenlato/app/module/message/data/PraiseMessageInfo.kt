/*
 * List item for a praise message on a video, view type 202.
 */
package com.zenlato.app.module.message.data

class PraiseMessageInfo(
    val nickname: String,
    val userImg: String,
    val createTime: String,
    val vodImg: String
) : MessageListInfo(202)
