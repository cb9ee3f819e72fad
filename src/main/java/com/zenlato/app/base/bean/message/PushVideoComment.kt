package com.zenlato.app.base.bean.message

data class PushVideoComment(
    val refId: Int,
    val type: Int = 201,// 通知类型
    val title: String,// title=用户名
    val img: String,// 用户头像
    val createTime: String,// 通知时间
    val commentId: Int,// 被评论ID
    val vodId: Long,// 视频ID
    val vodImg: String,// 视频封面
    val content: String,// 评论内容
    var see: Boolean = false// 是否已查看
)
