/*
 * Immutable data holder for a close type and remark, a duration, like and user counts, room and
 * live ids, and a grain value.
 */
package com.zenlato.app.module.media.live

data class LiveClosedInfo(
    val closeType: Int,
    val typeRemark: String,
    val duration: Long,
    val likeCount: Long,
    val userCount: Long,
    val roomId: Long,
    val liveId: Long,
    val grain: Int
)
