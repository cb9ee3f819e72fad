/* Part of the backend stand-in (see Backend.kt): users, their sessions and SMS codes, follows and liked videos. */
package backend

import java.util.UUID
import kotlin.random.Random

data class User(
    val id: Long = 0,
    var nickname: String = "",
    var img: String? = null,
    var gender: Int = 1,
    var mobile: String? = null,
    var roomId: Long? = null,
    var shopId: Long? = null,
    var wechatBindId: Long? = null,
    var wechatName: String? = null,
    var living: Boolean = false,
    var coins: Long = 0,
    var balance: Long = 0,
    var payPassword: String? = null
) {
    val imId get() = "im_$id"
    val openId get() = "open_$id"
}

class SmsCode(val codeId: Int, val mobile: String, val code: String, val expiresAt: Long, val wechatBindId: Int?)

class AccountState(seed: com.google.gson.JsonObject) {
    val users: MutableMap<Long, User> = seed.list("users", User::class.java).associateBy { it.id }.toMutableMap()
    val accessTokens = HashMap<String, Long>()
    val refreshTokens = HashMap<String, Long>()
    val sms = HashMap<Int, SmsCode>()
    /** (follower, followed) */
    val follows: MutableSet<Pair<Long, Long>> = seed.list("follows", LongArray::class.java).map { it[0] to it[1] }.toMutableSet()
    /** (user, video) */
    val likedVideos: MutableSet<Pair<Long, Long>> = seed.list("likedVideos", LongArray::class.java).map { it[0] to it[1] }.toMutableSet()
    var nextUserId = (users.keys.maxOrNull() ?: 1000) + 1
    var nextCodeId = 1
}

object Accounts {
    val state: AccountState get() = Backend.store.part("accounts") { AccountState(it) }

    fun userOfToken(token: String): Long? = synchronized(state) { state.accessTokens[token] }

    fun user(id: Long): User = state.users[id] ?: throw ApiError("APP_API_0231", "用户不存在")

    /** The last code sent to [mobile], as its owner reads it on the phone. */
    fun lastSmsCode(mobile: String): String? = synchronized(state) { state.sms.values.filter { it.mobile == mobile }.maxByOrNull { it.codeId }?.code }

    fun sendSms(mobile: String, wechatBindId: Int? = null): SmsCode = synchronized(state) {
        SmsCode(state.nextCodeId++, mobile, (1..6).joinToString("") { Random.nextInt(10).toString() },
            System.currentTimeMillis() + 5 * 60_000, wechatBindId).also { state.sms[it.codeId] = it }
    }

    /** Checks a code against the one sent under [codeId]; a code is used once. */
    fun checkSms(codeId: Int?, mobile: String?, code: String?) = synchronized(state) {
        val sent = codeId?.let { state.sms[it] }
        if (sent == null || (mobile != null && sent.mobile != mobile) || sent.code != code || sent.expiresAt < System.currentTimeMillis()) {
            throw ApiError("BASE_COMMON_0003", "验证码错误")
        }
        state.sms.remove(codeId)
    }

    fun userInfo(u: User) = mapOf(
        "id" to u.id, "nickname" to u.nickname, "img" to u.img, "gender" to u.gender, "mobile" to u.mobile,
        "imId" to u.imId, "openId" to u.openId, "roomId" to u.roomId, "shopId" to u.shopId,
        "wechatBindId" to u.wechatBindId, "wechatName" to u.wechatName, "living" to u.living,
        "fansCount" to state.follows.count { it.second == u.id },
        "followCount" to state.follows.count { it.first == u.id },
        "likeCount" to state.likedVideos.count { it.first == u.id }
    )

    private fun tokens(u: User): Map<String, Any> = synchronized(state) {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        state.accessTokens[access] = u.id
        state.refreshTokens[refresh] = u.id
        mapOf("access" to access, "accessExpireHour" to 2, "refresh" to refresh, "refreshExpireDay" to 30,
            "imSign" to "sig_${u.imId}", "imExpireDay" to 30)
    }

    fun loginResult(u: User) = mapOf(
        "token" to tokens(u),
        "user" to userInfo(u),
        "wechat" to u.wechatBindId?.let { mapOf("wechatBindId" to it, "wechatName" to u.wechatName) },
        "extra" to mapOf(
            "favoriteVodIds" to state.likedVideos.filter { it.first == u.id }.map { it.second },
            "followUserIds" to state.follows.filter { it.first == u.id }.map { it.second }
        )
    )

    fun register() {
        Backend.route("POST", "/login/code/{mobile}") { c ->
            val mobile = c.path("mobile")
            if (!Regex("^1\\d{10}$").matches(mobile)) throw ApiError("APP_API_0101", "手机号格式错误")
            val sent = sendSms(mobile, c.queryInt("wechatBindId"))
            // The code goes to the phone, not into the answer.
            mapOf("code" to "", "codeId" to sent.codeId, "expireSeconds" to 300, "codeLen" to sent.code.length)
        }
        Backend.route("POST", "/login/mobile/{mobile}") { c ->
            val mobile = c.path("mobile")
            checkSms(c.queryInt("codeId"), mobile, c.query("code"))
            val u = synchronized(state) {
                state.users.values.firstOrNull { it.mobile == mobile }
                    ?: User(state.nextUserId++, "用户" + mobile.takeLast(4), mobile = mobile).also { state.users[it.id] = it }
            }
            c.queryLong("wechatBindId")?.let { bind -> bindWeChat(u, bind) }
            loginResult(u)
        }
        Backend.route("POST", "/login/refresh/{refreshToken}") { c ->
            val id = synchronized(state) { state.refreshTokens.remove(c.path("refreshToken")) }
                ?: throw ApiError("APP_API_0202", "refresh token 无效")
            loginResult(user(id))["token"]
        }
        Backend.route("DELETE", "/login/logout", auth = true) { c ->
            synchronized(state) { state.accessTokens.values.removeAll { it == c.user() } }
            true
        }
    }

    /** Moves a WeChat identity (a user made by WeChat login) onto [u]. */
    fun bindWeChat(u: User, wechatBindId: Long) = synchronized(state) {
        val holder = state.users.values.firstOrNull { it.wechatBindId == wechatBindId && it.id != u.id }
        u.wechatBindId = wechatBindId
        u.wechatName = holder?.wechatName ?: u.wechatName
        if (holder != null && holder.mobile == null) state.users.remove(holder.id)
    }
}
