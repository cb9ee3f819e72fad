package com.zenlato.app.base.bean.media

/**
 * 直播历史记录：图片、标题和房间id
 */
data class LiveRoomHistoryInfo(
    val img: String,
    val roomId: Int,
    val title: String
)
