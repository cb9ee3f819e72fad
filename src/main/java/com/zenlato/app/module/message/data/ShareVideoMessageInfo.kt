/*
 * List item for a shared-video message, view type 203, with the same fields as the praise item.
 */
package com.zenlato.app.module.message.data

class ShareVideoMessageInfo(
    val nickname: String,
    val userImg: String,
    val createTime: String,
    val vodImg: String
) : MessageListInfo(203)
