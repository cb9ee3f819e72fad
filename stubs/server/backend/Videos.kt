/* Part of the backend stand-in (see Backend.kt): short videos and their feed. */
package backend

import com.google.gson.JsonObject

data class Video(
    val vodId: Long = 0, val userId: Long = 0, var title: String = "", val img: String = "", val storeId: String = "",
    var status: Int = 1, val publictime: String = "", var shareCount: Int = 0
)

class VideoState(seed: JsonObject) {
    val videos: MutableMap<Long, Video> = seed.list("videos", Video::class.java).associateBy { it.vodId }.toMutableMap()
    /** (user, video) the user marked "not interested" */
    val uninterested = HashSet<Pair<Long, Long>>()
}

object Videos {
    val state: VideoState get() = Backend.store.part("videos") { VideoState(it) }

    fun video(id: Long): Video = state.videos[id] ?: throw ApiError("APP_API_0801", "视频不存在")

    /** A video as [HomeVideoData]: its author, and likes counted from the users' likes. */
    fun homeVideo(v: Video): Map<String, Any?> {
        val author = Accounts.user(v.userId)
        return mapOf(
            "vodId" to v.vodId, "title" to v.title, "img" to v.img, "storeId" to v.storeId, "playSign" to "",
            "status" to v.status, "publictime" to v.publictime, "userId" to v.userId, "nickname" to author.nickname,
            "userImg" to author.img, "liveStatus" to if (author.living) 1 else 0, "roomId" to author.roomId,
            "likeCount" to Accounts.state.likedVideos.count { it.second == v.vodId },
            "commentCount" to 0, "shareCount" to v.shareCount
        )
    }

    fun register() {
        Backend.route("GET", "/vod/vods") { c ->
            val key = c.query("key")
            val me = c.userId
            state.videos.values.filter { it.status == 1 }
                .filter { key.isNullOrEmpty() || it.title.contains(key) }
                .filter { me == null || (me to it.vodId) !in state.uninterested }
                .sortedByDescending { it.vodId }
                .page(c.queryInt("pn"), c.queryInt("len") ?: 10)
                .map { homeVideo(it) }
        }
    }
}
