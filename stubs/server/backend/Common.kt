/* Part of the backend stand-in (see Backend.kt): app configuration and banners. */
package backend

object Common {
    fun register() {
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
