package com.zenlato.app.module.media.bean

/**
 * The room a screen hands back to the live room over the "live_broadcast" bus: its id, pull url and
 * IM group, and whether the room had been left (so it must be logged into again).
 */
data class RoomModel(
    val roomId: String,
    val roomUrl: String,
    val groupId: String?,
    val isCloseRoom: Boolean
)
