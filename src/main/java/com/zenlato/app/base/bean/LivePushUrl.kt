/*
 * Holds live id, push URL, room id and group id together.
 */
package com.zenlato.app.base.bean

data class LivePushUrl(
    val liveId: Long,
    val pushUrl: String,
    val roomId: Long,
    val groupId: String
){
    /**
     * Prints every field except groupId, which is left out.
     */
    override fun toString(): String {
        return "LivePushUrl(liveId=$liveId, pushUrl='$pushUrl', roomId=$roomId)"
    }
}
