/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on the loopback address
 * (JDK HttpServer + Gson). It keeps users, shops, goods, carts, orders, videos, live rooms and the
 * rest in memory, seeded from seed.json beside it, and answers the endpoints of
 * src/main/java/com/zenlato/app/base/http/api in the app's BaseResult envelope, computing every
 * answer from its store and the request. Tests and the start command run it in their own JVM.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

/** A refusal in the client's own error codes (base/ext/Api_code.kt). */
class ApiError(val code: String, message: String) : RuntimeException(message)

/** A refusal of what the request asks, with the reason the app shows. */
fun refuse(msg: String): Nothing = throw ApiError("BASE_COMMON_0002", msg)

/** A request whose parameters are missing or wrong. */
fun invalid(msg: String = "参数错误"): Nothing = throw ApiError("BASE_COMMON_0003", msg)

/** The time [ms], written as the server writes times. */
fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

/** The current time, written as the server writes times. */
fun now(): String = time(System.currentTimeMillis())

/** One request as a handler sees it. */
class Call(
    val method: String,
    private val pathParams: Map<String, String>,
    private val query: Map<String, String>,
    private val rawBody: ByteArray,
    val userId: Long?,
    val headers: Map<String, String>
) {
    fun path(name: String): String = pathParams.getValue(name)
    fun pathLong(name: String): Long = path(name).toLongOrNull() ?: invalid()
    fun query(name: String): String? = query[name]?.takeIf { it != "null" }
    fun queryLong(name: String): Long? = query(name)?.toLongOrNull()
    fun queryInt(name: String): Int? = query(name)?.toIntOrNull()
    fun bodyBytes(): ByteArray = rawBody
    fun body(): JsonObject =
        if (rawBody.isEmpty()) JsonObject() else JsonParser.parseString(String(rawBody)).asJsonObject
    fun <T> body(type: Class<T>): T = Backend.gson.fromJson(String(rawBody), type)

    /** The logged-in user; APP_API_0205 when the call carries no valid access token. */
    fun user(): Long = userId ?: throw ApiError("APP_API_0205", "请先登录")
}

private class Route(val method: String, pattern: String, val auth: Boolean, val handler: (Call) -> Any?) {
    private val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex("^" + pattern.trimEnd('/').replace(Regex("\\{\\w+}"), "([^/]+)") + "/?$")
    fun match(method: String, path: String): Map<String, String>? {
        if (method != this.method) return null
        val m = regex.matchEntire(path) ?: return null
        return names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
    }
}

/** The data the server holds: the seed, and each area's state built from it on first use. */
class Store(val seed: JsonObject) {
    private val parts = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> part(key: String, init: (JsonObject) -> T): T = synchronized(parts) {
        parts.getOrPut(key) { init(seed) } as T
    }
}

object Backend {
    /** The port of `api_base_url` in the app's resources. */
    const val PORT = 18080
    const val BASE = "http://127.0.0.1:$PORT"

    val gson: Gson = GsonBuilder().create()
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    @Volatile
    lateinit var store: Store
        private set

    fun route(method: String, pattern: String, auth: Boolean = false, handler: (Call) -> Any?) {
        routes += Route(method, pattern, auth, handler)
    }

    /** Starts the server once per JVM and gives every caller a store fresh from the seed. */
    @Synchronized
    fun start(): Backend {
        reset()
        if (server == null) {
            Endpoints.registerAll()
            Cdn.start()
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0).apply {
                executor = Executors.newFixedThreadPool(4)
                createContext("/") { handle(it) }
                start()
            }
        }
        return this
    }

    @Synchronized
    fun reset() {
        val text = Backend::class.java.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).use { it.readText() }
        store = Store(JsonParser.parseString(text).asJsonObject)
    }

    private fun handle(ex: HttpExchange) {
        val result: Any? = try {
            val path = ex.requestURI.rawPath
            if (System.getProperty("backend.log") != null) println("backend: ${ex.requestMethod} ${ex.requestURI}")
            val method = ex.requestMethod
            var params: Map<String, String>? = null
            val route = routes.firstOrNull { r -> r.match(method, path)?.also { params = it } != null }
                ?: throw ApiError("BASE_COMMON_0006", "路径不存在: $method $path")
            val token = ex.requestHeaders.getFirst("accessToken")
            val userId = token?.let { Accounts.userOfToken(it) }
            if (route.auth && userId == null) {
                throw ApiError(if (token.isNullOrEmpty()) "APP_API_0205" else "APP_API_0203", "登录已失效")
            }
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val data = route.handler(Call(method, params!!, parseQuery(ex.requestURI.rawQuery), ex.requestBody.readBytes(), userId, headers))
            if (data is Raw) {
                reply(ex, data.status, data.contentType, data.bytes)
                return
            }
            envelope("BASE_COMMON_0000", "success", data ?: JsonObject())
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope("BASE_COMMON_0005", "服务异常: ${e.message}", null)
        }
        reply(ex, 200, "application/json; charset=utf-8", gson.toJson(result).toByteArray())
    }

    private fun envelope(code: String, msg: String, data: Any?) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val i = it.indexOf('=')
            if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
            else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
        } ?: emptyMap()
}

/** A reply outside the envelope (an uploaded file, a CSV). */
class Raw(val bytes: ByteArray, val contentType: String = "application/octet-stream", val status: Int = 200)

/** Reads a seed array as a list of [type]. */
fun <T> JsonObject.list(key: String, type: Class<T>): MutableList<T> =
    getAsJsonArray(key)?.map { Backend.gson.fromJson(it, type) }?.toMutableList() ?: mutableListOf()

fun JsonElement.obj(): JsonObject = asJsonObject

/** Page [pn] (0-based) of [len] items. */
fun <T> List<T>.page(pn: Int?, len: Int?): List<T> {
    val size = len ?: 10
    return drop((pn ?: 0) * size).take(size)
}
