/* Part of the backend stand-in (see Backend.kt): app configuration and banners, the current edition, uploads (COS) and feedback. */
package backend

import com.google.gson.JsonObject

data class Edition(
    val content: String = "", val highEditionNo: Int = 0, val img: String? = null, val lowEditionNo: Int = 0,
    val outEditionNo: String = "", val pushCount: Int = 0, val type: Int = 0
)

data class Feedback(val userId: Long = 0, val text: String = "", val imgs: List<String> = emptyList())

class CommonState(seed: JsonObject) {
    /** the newest edition of the app, as published */
    @Volatile var edition: Edition = Backend.gson.fromJson(seed.getAsJsonObject("appInfo").get("updateInfo"), Edition::class.java)
    /** uploaded files by path */
    val uploads = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    val feedback: MutableList<Feedback> = java.util.Collections.synchronizedList(mutableListOf())
    var nextUpload = 1
}

object Common {
    val state: CommonState get() = Backend.store.part("common") { CommonState(it) }

    /** Refuses a path that no upload stored. */
    fun requireUploaded(path: String) {
        if (!state.uploads.containsKey(path)) invalid("图片不存在")
    }

    fun register() {
        Backend.route("POST", "/base/edition", auth = true) { state.edition }
        // type: 1 avatar, 6 feedback, ...; one presigned address of this server per file
        Backend.route("POST", "/cos/upload/apply", auth = true) { c ->
            val type = c.body().get("type")?.asInt ?: invalid()
            c.body().getAsJsonArray("suffixes").map { it.obj() }.map { s ->
                val suffix = s.get("suffix").asString
                if (!Regex("^[A-Za-z0-9]{1,5}$").matches(suffix)) invalid("文件类型错误")
                val id = synchronized(state) { state.nextUpload++ }
                val name = "u${c.user()}_$id.$suffix"
                mapOf("index" to s.get("index").asInt, "path" to "upload/$type/$name",
                    "presignedUploadUrl" to "${Backend.BASE}/cos/put/$type/$name", "idVal" to id)
            }
        }
        Backend.route("PUT", "/cos/put/{type}/{name}") { c ->
            state.uploads["upload/${c.path("type")}/${c.path("name")}"] = c.bodyBytes()
            Raw(ByteArray(0))
        }
        Backend.route("PUT", "/base/feedback", auth = true) { c ->
            val body = c.body()
            val text = body.get("text")?.asString?.trim().orEmpty()
            if (text.isEmpty()) invalid("反馈内容不能为空")
            val imgs = body.getAsJsonArray("imgs")?.map { it.asString }.orEmpty()
            imgs.forEach { requireUploaded(it) }
            state.feedback += Feedback(c.user(), text, imgs)
            true
        }
        // the phone to apply with: the one of the user's last application, else the account's
        Backend.route("POST", "/base/apply/shop", auth = true) { c ->
            mapOf("phone" to (Mine.state.shopApplications.lastOrNull { it.userId == c.user() }?.mobile ?: Accounts.user(c.user()).mobile))
        }
        Backend.route("GET", "/base/info") {
            mapOf("timestamp" to System.currentTimeMillis(), "appInfo" to Backend.store.seed.getAsJsonObject("appInfo"))
        }
        Backend.route("GET", "/index/banner/list") { c ->
            val position = c.queryInt("position")
            Backend.store.seed.getAsJsonArray("banners").map { it.obj() }
                .filter { position == null || it.get("position")?.asInt == position }
        }
    }
}
