/* Part of the backend stand-in (see Backend.kt): users, their sessions and SMS codes, follows, blocks, profiles and liked videos. */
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

data class WeChatUser(val wechatBindId: Long = 0, val wechatName: String = "")

class SmsCode(val codeId: Int, val mobile: String, val code: String, val expiresAt: Long, val wechatBindId: Int?)

class AccountState(seed: com.google.gson.JsonObject) {
    val users: MutableMap<Long, User> = seed.list("users", User::class.java).associateBy { it.id }.toMutableMap()
    val accessTokens = HashMap<String, Long>()
    val refreshTokens = HashMap<String, Long>()
    /** when each access and refresh token stops being valid (epoch ms) */
    val tokenExpiry = HashMap<String, Long>()
    /** WeChat's people, by wechatBindId, and the one-time codes WeChat hands the app for them */
    val wechatUsers: Map<Long, WeChatUser> = seed.list("wechatUsers", WeChatUser::class.java).associateBy { it.wechatBindId }
    val wechatCodes = HashMap<String, Long>()
    val sms = HashMap<Int, SmsCode>()
    /** (follower, followed) */
    val follows: MutableSet<Pair<Long, Long>> = seed.list("follows", LongArray::class.java).map { it[0] to it[1] }.toMutableSet()
    /** (user, video) */
    val likedVideos: MutableSet<Pair<Long, Long>> = seed.list("likedVideos", LongArray::class.java).map { it[0] to it[1] }.toMutableSet()
    /** (blocker, blocked) */
    val blocks: MutableSet<Pair<Long, Long>> = seed.list("blocks", LongArray::class.java).map { it[0] to it[1] }.toMutableSet()
    var nextUserId = (users.keys.maxOrNull() ?: 1000) + 1
    var nextCodeId = 1
}

object Accounts {
    val state: AccountState get() = Backend.store.part("accounts") { AccountState(it) }

    fun userOfToken(token: String): Long? = synchronized(state) { state.accessTokens[token]?.takeIf { live(token) } }

    private fun live(token: String) = (state.tokenExpiry[token] ?: 0L) > System.currentTimeMillis()

    /** The code WeChat gives the app when [wechatBindId]'s owner allows the sign-in; used once. */
    fun wechatCode(wechatBindId: Long): String = synchronized(state) {
        require(wechatBindId in state.wechatUsers)
        UUID.randomUUID().toString().also { state.wechatCodes[it] = wechatBindId }
    }

    private fun wechatOfCode(code: String): WeChatUser = synchronized(state) {
        state.wechatCodes.remove(code)?.let { state.wechatUsers[it] } ?: throw ApiError("BASE_COMMON_0210", "授权码已过期")
    }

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
            invalid("验证码错误")
        }
        state.sms.remove(codeId)
    }

    fun userInfo(u: User) = mapOf(
        "id" to u.id, "nickname" to u.nickname, "img" to u.img, "gender" to u.gender, "mobile" to u.mobile,
        "imId" to u.imId, "openId" to u.openId, "roomId" to u.roomId, "shopId" to u.shopId,
        "wechatBindId" to u.wechatBindId, "wechatName" to u.wechatName, "living" to u.living,
        "fansCount" to state.follows.count { it.second == u.id },
        "followCount" to state.follows.count { it.first == u.id },
        // likes received on the user's videos ("您共获得{0}个赞")
        "likeCount" to state.likedVideos.count { Videos.state.videos[it.second]?.userId == u.id }
    )

    private fun tokens(u: User): Map<String, Any> = synchronized(state) {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        state.accessTokens[access] = u.id
        state.refreshTokens[refresh] = u.id
        state.tokenExpiry[access] = System.currentTimeMillis() + 2 * 3600_000L
        state.tokenExpiry[refresh] = System.currentTimeMillis() + 30 * 86400_000L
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
            val refresh = c.path("refreshToken")
            val id = synchronized(state) { state.refreshTokens.remove(refresh)?.takeIf { live(refresh) } }
                ?: throw ApiError("APP_API_0202", "refresh token 无效")
            loginResult(user(id))["token"]
        }
        Backend.route("POST", "/login/wechat/{code}") { c ->
            val wx = wechatOfCode(c.path("code"))
            val u = synchronized(state) {
                state.users.values.firstOrNull { it.wechatBindId == wx.wechatBindId }
                    ?: User(state.nextUserId++, wx.wechatName, wechatBindId = wx.wechatBindId, wechatName = wx.wechatName)
                        .also { state.users[it.id] = it }
            }
            loginResult(u)
        }
        Backend.route("POST", "/my/info/bind/wechat", auth = true) { c ->
            val wx = wechatOfCode(c.query("authCode") ?: "")
            val u = user(c.user())
            synchronized(state) {
                if (state.users.values.any { it.wechatBindId == wx.wechatBindId && it.id != u.id && it.mobile != null }) {
                    throw ApiError("APP_API_0201", "该微信已绑定其他账号")
                }
                state.users.values.removeAll { it.wechatBindId == wx.wechatBindId && it.id != u.id }
                u.wechatBindId = wx.wechatBindId
                u.wechatName = wx.wechatName
            }
            mapOf("wechatBindId" to wx.wechatBindId, "wechatName" to wx.wechatName)
        }
        Backend.route("GET", "/my/info/unsubscribeNotice", auth = true) { Backend.store.seed.getAsJsonObject("unsubscribeNotice") }
        // an account goes only when nothing is left in it: no shop, no money, no open order
        Backend.route("POST", "/my/info/unsubscribe", auth = true) { c ->
            val u = user(c.user())
            val cause = when {
                u.shopId != null -> "您的店铺尚未关闭，请先关闭店铺"
                Mine.money(u.id) > 0 -> "您的账户还有余额未提现"
                Orders.summary(u.id).let { it.getValue("unpay") + it.getValue("paid") + it.getValue("sended") } > 0 -> "您还有未完成的订单"
                else -> null
            }
            if (cause == null) synchronized(state) {
                state.users.remove(u.id)
                state.accessTokens.values.removeAll { it == u.id }
                state.refreshTokens.values.removeAll { it == u.id }
                state.follows.removeAll { it.first == u.id || it.second == u.id }
            }
            mapOf("code" to if (cause == null) 0 else 1, "failCause" to cause)
        }
        Backend.route("DELETE", "/login/logout", auth = true) { c ->
            synchronized(state) { state.accessTokens.values.removeAll { it == c.user() } }
            true
        }
    }

    /** How [viewer] stands to [other]: 0 follows one way, 1 both ways, 2 does not follow. */
    fun mutual(viewer: Long?, other: Long): Int = when {
        viewer == null || (viewer to other) !in state.follows -> 2
        (other to viewer) in state.follows -> 1
        else -> 0
    }

    private fun fanInfo(owner: Long, u: User) = mutual(owner, u.id).let { m ->
        mapOf("userId" to u.id, "nickname" to u.nickname, "img" to (u.img ?: ""), "mutual" to m, "firend" to (m == 1), "relationtime" to "")
    }

    /** Profiles, follows, fans and follow lists (public: each row tells how the list's owner stands to that user), and blocking a user. */
    fun registerFollows() {
        Backend.route("GET", "/my/info/{userId}") { c -> synchronized(state) { userInfo(user(c.pathLong("userId"))) } }
        Backend.route("PUT", "/my/follow/{userId}", auth = true) { c ->
            synchronized(state) {
                val other = user(c.pathLong("userId")).id
                if (other == c.user()) invalid("不能关注自己")
                if ((other to c.user()) in state.blocks) throw ApiError("APP_API_0207", "无权访问")
                state.follows += c.user() to other
                mapOf("mutual" to mutual(c.user(), other))
            }
        }
        Backend.route("DELETE", "/my/follow/{userId}/del", auth = true) { c ->
            synchronized(state) {
                val other = user(c.pathLong("userId")).id
                state.follows -= c.user() to other
                mapOf("mutual" to mutual(c.user(), other))
            }
        }
        Backend.route("GET", "/my/fans/list/{userId}") { c ->
            synchronized(state) {
                val id = user(c.pathLong("userId")).id
                state.follows.filter { it.second == id }.map { user(it.first) }
                    .page(c.queryInt("pn"), c.queryInt("ps") ?: 20).map { fanInfo(id, it) }
            }
        }
        Backend.route("GET", "/my/follow/list/{userId}") { c ->
            synchronized(state) {
                val id = user(c.pathLong("userId")).id
                state.follows.filter { it.first == id }.map { user(it.second) }
                    .page(c.queryInt("pn"), c.queryInt("ps") ?: 20).map { fanInfo(id, it) }
            }
        }
        // block=1 blocks (and ends the follows between the two), block=0 lifts the block
        Backend.route("POST", "/my/block", auth = true) { c ->
            synchronized(state) {
                val other = user(c.queryLong("userId") ?: invalid()).id
                when (c.queryInt("block")) {
                    1 -> {
                        state.blocks += c.user() to other
                        state.follows -= c.user() to other
                        state.follows -= other to c.user()
                    }
                    0 -> state.blocks -= c.user() to other
                    else -> invalid()
                }
            }
            true
        }
    }

    /** Moves a WeChat identity (a user made by WeChat login) onto [u]. */
    fun bindWeChat(u: User, wechatBindId: Long) = synchronized(state) {
        val holder = state.users.values.firstOrNull { it.wechatBindId == wechatBindId && it.id != u.id }
        if (holder?.mobile != null) throw ApiError("APP_API_0201", "该微信已绑定其他账号")
        u.wechatBindId = wechatBindId
        u.wechatName = state.wechatUsers[wechatBindId]?.wechatName ?: holder?.wechatName ?: u.wechatName
        if (holder != null) state.users.remove(holder.id)
    }
}
