package com.zenlato.app.module.message.data

/**
 *  <p>
 *  分享消息载体
 *  </p>
 */
class ShareMessageInfo(
    val nickname: String,
    val userImg: String,
    val createTime: String,
    val vodImg: String,
) : MessageListInfo(203)
