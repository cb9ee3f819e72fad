/* Part of the backend stand-in (see Backend.kt): live rooms. */
package backend

import com.google.gson.JsonObject

data class Room(
    val roomId: Long = 0, val userId: Long = 0, var title: String = "", var img: String = "", var liveId: Long = 0,
    var living: Boolean = false, var hots: Int = 0
) {
    val groupId get() = "group_$roomId"
    val pullUrl get() = "rtmp://127.0.0.1/live/$roomId"
}

class LiveState(seed: JsonObject) {
    val rooms: MutableMap<Long, Room> = seed.list("liveRooms", Room::class.java).associateBy { it.roomId }.toMutableMap()
}

object Live {
    val state: LiveState get() = Backend.store.part("live") { LiveState(it) }

    fun room(id: Long): Room = state.rooms[id] ?: throw ApiError("APP_API_1002", "直播间不存在")

    /** A room as the live list shows it ([LiveRoom]). */
    fun listItem(r: Room): Map<String, Any?> {
        val anchor = Accounts.user(r.userId)
        return mapOf(
            "roomId" to r.roomId, "liveId" to r.liveId, "title" to r.title, "img" to r.img, "hots" to r.hots,
            "pullUrl" to r.pullUrl,
            "pusher" to mapOf("userId" to anchor.id, "nickname" to anchor.nickname, "img" to anchor.img, "isShutup" to false)
        )
    }

    fun register() {
        Backend.route("GET", "/live/player/list") { c ->
            state.rooms.values.filter { it.living }.sortedByDescending { it.hots }
                .page(c.queryInt("pn"), c.queryInt("ps") ?: 10).map { listItem(it) }
        }
    }
}
