/* Part of the backend stand-in (see Backend.kt): short videos, their feed, likes, comments, shares, uploads and appeals. */
package backend

import com.google.gson.JsonObject
import java.util.Base64

data class Video(
    val vodId: Long = 0, val userId: Long = 0, var title: String = "", val img: String = "", val storeId: String = "",
    var status: Int = 1, val publictime: String = "", var shareCount: Int = 0, val url: String = "",
    /** why and how a video was taken down (status 5), as the appeal screen shows it */
    val downShelfReason: String? = null, val downShelfExplain: String? = null
)

data class VideoComment(
    val commentId: Long = 0, val vodId: Long = 0, val userId: Long = 0, val text: String = "", val createtime: String = ""
)

/** The appeal of a taken-down video: handleStatus 2 waits for the owner's appeal, 0 is under review. */
class Appeal(val handleId: Int, val vodId: Long, var handleStatus: Int = 2, var userAppeal: String = "")

class VideoState(seed: JsonObject) {
    val videos: MutableMap<Long, Video> = seed.list("videos", Video::class.java).associateBy { it.vodId }.toMutableMap()
    val comments: MutableList<VideoComment> = seed.list("videoComments", VideoComment::class.java)
    /** (user, comment) */
    val commentLikes = HashSet<Pair<Long, Long>>()
    /** (user, video) the user marked "not interested" */
    val uninterested = HashSet<Pair<Long, Long>>()
    val appeals = HashMap<Long, Appeal>()
    /** upload signatures given out, and to whom */
    val signatures = HashMap<String, Long>()
    var nextVodId = (videos.keys.maxOrNull() ?: 4000) + 1
    var nextCommentId = (comments.maxOfOrNull { it.commentId } ?: 7000) + 1
    var nextHandleId = 1
}

object Videos {
    val state: VideoState get() = Backend.store.part("videos") { VideoState(it) }

    fun video(id: Long): Video = state.videos[id] ?: throw ApiError("APP_API_0801", "视频不存在")

    /** A video others may act on: present and not taken down. */
    private fun playable(id: Long): Video = video(id).also {
        if (it.status != 1) throw ApiError("APP_API_0802", "视频被下架")
    }

    private fun likes(v: Video) = Accounts.state.likedVideos.count { it.second == v.vodId }

    /** A video as [HomeVideoData]: its author, and likes and comments counted from the store. */
    fun homeVideo(v: Video): MutableMap<String, Any?> {
        val author = Accounts.user(v.userId)
        return mutableMapOf(
            "vodId" to v.vodId, "title" to v.title, "img" to v.img, "storeId" to v.storeId, "playSign" to "",
            "status" to v.status, "publictime" to v.publictime, "userId" to v.userId, "nickname" to author.nickname,
            "userImg" to author.img, "liveStatus" to if (author.living) 1 else 0, "roomId" to author.roomId,
            "likeCount" to likes(v),
            "commentCount" to state.comments.count { it.vodId == v.vodId }, "shareCount" to v.shareCount
        )
    }

    /** A video as [MyVideo]: a HomeVideoData with its favourite count. */
    private fun myVideo(v: Video) = homeVideo(v).apply {
        putAll(mapOf("favoriteCount" to likes(v), "isHide" to (v.status == 3), "likeId" to v.vodId,
            "showCount" to 0, "visitCount" to 0))
    }

    private fun comment(c: VideoComment): Map<String, Any?> {
        val u = Accounts.user(c.userId)
        return mapOf(
            "commentId" to c.commentId, "createtime" to c.createtime, "likeCommentIds" to null,
            "likeCount" to state.commentLikes.count { it.second == c.commentId },
            "nickname" to u.nickname, "text" to c.text, "userId" to c.userId, "userImg" to u.img
        )
    }

    private fun commentOf(c: Call): VideoComment {
        val vodId = c.pathLong("vodId")
        val commentId = c.pathLong("commentId")
        return state.comments.firstOrNull { it.commentId == commentId && it.vodId == vodId }
            ?: throw ApiError("APP_API_0803", "评论不存在")
    }

    /** The taken-down video [vodId] of [userId] and its appeal. */
    private fun appealOf(userId: Long, vodId: Long): Appeal {
        val v = video(vodId)
        if (v.userId != userId || v.status != 5) throw ApiError("APP_API_0207", "无权访问")
        return state.appeals.getOrPut(vodId) { Appeal(state.nextHandleId++, vodId) }
    }

    fun register() {
        Backend.route("GET", "/vod/vods") { c ->
            val key = c.query("key")
            val me = c.userId
            synchronized(state) {
                state.videos.values.filter { it.status == 1 }
                    .filter { key.isNullOrEmpty() || it.title.contains(key) }
                    .filter { me == null || (me to it.vodId) !in state.uninterested }
                    .sortedByDescending { it.vodId }
                    .page(c.queryInt("pn"), c.queryInt("len") ?: 10)
                    .map { homeVideo(it) }
            }
        }
        Backend.route("GET", "/vod/vod/{vodId}") { c -> synchronized(state) { homeVideo(video(c.pathLong("vodId"))) } }

        Backend.route("PUT", "/my/favorite/add/{vodId}", auth = true) { c ->
            val v = synchronized(state) { playable(c.pathLong("vodId")) }
            synchronized(Accounts.state) { Accounts.state.likedVideos += c.user() to v.vodId }
            true
        }
        Backend.route("DELETE", "/my/favorite/del/{vodId}", auth = true) { c ->
            val v = synchronized(state) { video(c.pathLong("vodId")) }
            synchronized(Accounts.state) { Accounts.state.likedVideos -= c.user() to v.vodId }
            true
        }

        Backend.route("GET", "/vod/comments/{vodId}") { c ->
            synchronized(state) {
                val v = video(c.pathLong("vodId"))
                val list = state.comments.filter { it.vodId == v.vodId }.sortedByDescending { it.commentId }
                    .page(c.queryInt("page"), c.queryInt("len") ?: 10)
                mapOf(
                    "comments" to list.map { comment(it) },
                    "likeCommentIds" to state.commentLikes.filter { it.first == c.userId }.map { it.second }
                )
            }
        }
        Backend.route("PUT", "/vod/comment/{vodId}", auth = true) { c ->
            val text = c.query("text")?.trim()
            if (text.isNullOrEmpty()) invalid("评论内容不能为空")
            synchronized(state) {
                val v = playable(c.pathLong("vodId"))
                val comment = VideoComment(state.nextCommentId++, v.vodId, c.user(), text, now())
                state.comments += comment
                mapOf("idVal" to comment.commentId)
            }
        }
        Backend.route("PUT", "/vod/comment/like/{vodId}/{commentId}", auth = true) { c ->
            synchronized(state) { state.commentLikes += c.user() to commentOf(c).commentId }
            true
        }
        Backend.route("DELETE", "/vod/comment/like/del/{vodId}/{commentId}", auth = true) { c ->
            synchronized(state) { state.commentLikes -= c.user() to commentOf(c).commentId }
            true
        }

        Backend.route("POST", "/vod/uninterested", auth = true) { c ->
            val vodId = c.body().get("vodId")?.asLong ?: invalid()
            synchronized(state) { state.uninterested += c.user() to video(vodId).vodId }
            true
        }

        // Share payloads: a video (103), a live room (101) or a room's group-buy (102); a web page a WeChat friend can open.
        Backend.route("POST", "/share/share", auth = true) { c ->
            val refId = c.queryLong("refId") ?: invalid()
            when (c.queryInt("shareType")) {
                103 -> synchronized(state) {
                    val v = playable(refId)
                    v.shareCount++
                    val author = Accounts.user(v.userId)
                    mapOf("title" to v.title, "content" to "${author.nickname}的短视频", "img" to v.img, "refId" to v.vodId,
                        "shareType" to 103, "url" to "${Backend.BASE}/share/vod/${v.vodId}")
                }
                101 -> {
                    val r = Live.room(refId)
                    mapOf("title" to r.title, "content" to "${Accounts.user(r.userId).nickname}的直播间", "img" to r.img,
                        "refId" to r.roomId, "shareType" to 101, "url" to "${Backend.BASE}/share/live/${r.roomId}")
                }
                102 -> {
                    val gp = synchronized(Live.state) { Live.state.groupons.firstOrNull { it.grouponId == refId } }
                        ?: invalid("拼团不存在")
                    val g = Catalog.goods(gp.goodsId)
                    mapOf("title" to g.title, "content" to "拼团价 ¥%.2f".format(gp.price / 100.0), "img" to g.coverImg,
                        "refId" to gp.grouponId, "shareType" to 102, "url" to "${Backend.BASE}/share/groupon/${gp.grouponId}")
                }
                else -> invalid()
            }
        }

        // Upload: a signature for the VOD client, then the uploaded file's id and URLs become a video.
        Backend.route("POST", "/my/vod/preloadVod", auth = true) { c ->
            val plain = "userId=${c.user()}&currentTimeStamp=${System.currentTimeMillis() / 1000}&expireTime=${System.currentTimeMillis() / 1000 + 3600}&random=${(0..Int.MAX_VALUE).random()}"
            val signature = Base64.getEncoder().encodeToString(plain.toByteArray())
            synchronized(state) { state.signatures[signature] = c.user() }
            mapOf("signature" to signature)
        }
        Backend.route("PUT", "/my/vod/uploadedVod", auth = true) { c ->
            val b = c.body()
            val desc = b.get("descInfo")?.asString?.trim()
            val storeId = b.get("storeId")?.asString
            val url = b.get("url")?.asString
            if (desc.isNullOrEmpty() || storeId.isNullOrEmpty() || url.isNullOrEmpty()) invalid()
            synchronized(state) {
                val v = Video(state.nextVodId++, c.user(), desc, b.get("imgUrl")?.asString ?: "", storeId, 1, now(), 0, url)
                state.videos[v.vodId] = v
                mapOf("vodId" to v.vodId)
            }
        }

        // A user's posted videos, each with its status (the call carries no token; the owner's list marks
        // the taken-down ones for appeal), and the visible videos the user liked.
        Backend.route("GET", "/my/vod/lists") { c ->
            val userId = c.queryLong("userId") ?: invalid()
            synchronized(state) {
                state.videos.values.filter { it.userId == userId }
                    .sortedByDescending { it.vodId }.page(c.queryInt("pn"), c.queryInt("ps") ?: 18).map { myVideo(it) }
            }
        }
        Backend.route("GET", "/my/like/vod/list") { c ->
            val userId = c.queryLong("userId") ?: invalid()
            val liked = synchronized(Accounts.state) { Accounts.state.likedVideos.filter { it.first == userId }.map { it.second } }
            synchronized(state) {
                liked.mapNotNull { state.videos[it] }.filter { it.status == 1 }.sortedByDescending { it.vodId }
                    .page(c.queryInt("pn"), c.queryInt("ps") ?: 18).map { myVideo(it) }
            }
        }
        Backend.route("DELETE", "/my/vod/del/{vodId}", auth = true) { c ->
            synchronized(state) {
                val v = video(c.pathLong("vodId"))
                if (v.userId != c.user()) throw ApiError("APP_API_0207", "无权访问")
                state.videos.remove(v.vodId)
                state.comments.removeAll { it.vodId == v.vodId }
            }
            synchronized(Accounts.state) { Accounts.state.likedVideos.removeAll { it.second == c.pathLong("vodId") } }
            true
        }

        Backend.route("POST", "/my/vod/appeal/info", auth = true) { c ->
            val vodId = c.queryLong("vodId") ?: invalid()
            synchronized(state) {
                val a = appealOf(c.user(), vodId)
                val v = video(vodId)
                mapOf("vodId" to v.vodId, "handleId" to a.handleId, "handleStatus" to a.handleStatus, "title" to v.title,
                    "downShelfReason" to v.downShelfReason, "downShelfExplain" to v.downShelfExplain, "userAppeal" to a.userAppeal)
            }
        }
        Backend.route("POST", "/my/vod/appeal", auth = true) { c ->
            val content = c.query("content")?.trim()
            if (content.isNullOrEmpty()) invalid("申诉内容不能为空")
            synchronized(state) {
                val a = state.appeals.values.firstOrNull { it.handleId == c.queryInt("handleId") }
                    ?.takeIf { video(it.vodId).userId == c.user() } ?: throw ApiError("APP_API_0207", "无权访问")
                if (a.handleStatus != 2) refuse("已提交申诉")
                a.userAppeal = content
                a.handleStatus = 0
            }
            true
        }
    }
}
