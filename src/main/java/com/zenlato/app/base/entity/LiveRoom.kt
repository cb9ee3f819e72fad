/*
 * Immutable live room snapshot holding the stream pull URL, title, hot count and the broadcasting
 * pusher.
 */
package com.zenlato.app.base.entity

import java.io.Serializable

/**
 * 直播间信息
 */
data class LiveRoom(
    val hots: Int,
    val img: String,
    val liveId: Long,
    val pullUrl: String,
    val roomId: Long,
    val title: String,
    val pusher: Pusher
) : Serializable {
    /**
     * Must itself be Serializable because each LiveRoom holds one, or Java serialization of the
     * room fails.
     */
    data class Pusher(
        val img: String,
        val isShutup: Boolean,
        val nickname: String,
        val userId: Long
    ) : Serializable
}
