/*
 * Serializable data class holding the figures of an ended live session, such as its duration,
 * viewer and like counts, and grain.
 */
package com.zenlato.app.base.bean.media

import java.io.Serializable

data class CloseLiveResult(
    val duration: Long,//直播时长
    val liveId: Long,//直播ID
    val likeCount: Long,//点赞数
    val roomId: Long,//房间号
    val userCount: Long,//观看人数
    val grain: Int,//粮票
) : Serializable {
    override fun toString(): String {
        // The string leaves out grain, though the generated version would list every property.
        return "CloseLiveResult(duration=$duration, liveId=$liveId, likeCount=$likeCount, roomId=$roomId, userCount=$userCount)"
    }
}
