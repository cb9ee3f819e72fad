/*
 * Part of the backend stand-in (see Backend.kt): live rooms and their sessions (viewers, likes),
 * gifts and coins, fan clubs and grades, room goods and explanations, room coupons, group-buys,
 * reports, and becoming an anchor (phone, ID card, face) and going live.
 */
package backend

import com.google.gson.JsonObject
import java.util.UUID

data class Room(
    val roomId: Long = 0, val userId: Long = 0, var title: String = "", var img: String = "", var liveId: Long = 0,
    var living: Boolean = false, var hots: Int = 0, var likeCount: Int = 0,
    /** the goods recommended to the room, in the order they were added */
    var goods: MutableList<Long> = mutableListOf(),
    var explaining: Long? = null, var fansBrand: String = "",
    /** set by /live/pusher/open, until the live is closed */
    var pushUrl: String? = null, var startedAt: Long = 0
) {
    val groupId get() = "group_$roomId"
    val pullUrl get() = "rtmp://127.0.0.1/live/$roomId"
}

data class Gift(
    val id: Long = 0, val name: String = "", val needCoin: Int = 0, val type: Int = 0, val giftIcon: String = "",
    val giftIconMini: String = "", val actTime: Int = 0
)

/**
 * A room coupon: the coupon itself (amount, threshold, what is left) is one of the shared coupons
 * (Orders), so a claimed one lands in the user's coupons and pays at checkout; the room adds how
 * many were put out and the countdown before it can be claimed.
 */
data class LiveCoupon(
    val couponId: Int = 0, val roomId: Long = 0, val limitCount: Int = 0,
    /** seconds after the coupon is put out before it can be claimed */
    val downTime: Int = 0, var startsAt: Long = 0, var ended: Boolean = false
)

data class LiveGroupon(
    val grouponId: Long = 0, val roomId: Long = 0, val goodsId: Long = 0, val skuId: Int = 0,
    /** the group price, in fen */
    val price: Int = 0, val maxCount: Int = 0, val members: MutableList<Long> = mutableListOf(), var ended: Boolean = false
)

data class LiveFan(val roomId: Long = 0, val userId: Long = 0, var exp: Int = 0, val joinedAt: Long = 0)

data class LiveGrades(
    /** spending needed for user grades 1, 2, ... */
    val user: List<Int> = emptyList(),
    /** intimacy needed for fan grades 2, 3, ... (a member starts at grade 1) */
    val fans: List<Int> = emptyList(),
    val fanClubCost: Int = 0,
    val privileges: List<Map<String, Any>> = emptyList()
)

data class Verification(val verifyId: Long = 0, val userId: Long = 0, var stage: Int = 0, var name: String = "", var cardno: String = "")

data class Report(val userId: Long = 0, val refType: Int = 0, val refId: Long = 0, val reason: String = "", val content: String = "")

/** What happens in a room while it is live. */
class Session {
    val viewers = LinkedHashSet<Long>()
    val seen = LinkedHashSet<Long>()
    /** goodsId -> users who asked for it to be explained */
    val explainRequests = HashMap<Long, MutableSet<Long>>()
    var likes = 0
    var grain = 0
}

class LiveState(seed: JsonObject) {
    val rooms: MutableMap<Long, Room> = seed.list("liveRooms", Room::class.java)
        .onEach { if (it.living) { it.startedAt = System.currentTimeMillis(); it.pushUrl = "rtmp://127.0.0.1/push/${it.roomId}?live=${it.liveId}" } }
        .associateBy { it.roomId }.toMutableMap()
    val gifts: List<Gift> = seed.list("gifts", Gift::class.java)
    val coinGoods: JsonObject = seed.getAsJsonObject("coinGoods") ?: JsonObject()
    val grades: LiveGrades = Backend.gson.fromJson(seed.getAsJsonObject("liveGrades") ?: JsonObject(), LiveGrades::class.java)
    val coupons: MutableList<LiveCoupon> = seed.list("liveCoupons", LiveCoupon::class.java)
        .onEach { it.startsAt = System.currentTimeMillis() + it.downTime * 1000L }
    val groupons: MutableList<LiveGroupon> = seed.list("liveGroupons", LiveGroupon::class.java)
    val fans: MutableList<LiveFan> = seed.list("liveFans", LiveFan::class.java)
    val sessions = HashMap<Long, Session>()
    /** user -> coins spent on gifts (the user grade) */
    val spent = HashMap<Long, Int>()
    val verifications = HashMap<Long, Verification>()
    val reports = mutableListOf<Report>()
    var nextVerifyId = 1L
    var nextRoomId = (rooms.keys.maxOrNull() ?: 500) + 1
    var nextLiveId = (rooms.values.maxOfOrNull { it.liveId } ?: 9000) + 1
    var nextGrouponId = (groupons.maxOfOrNull { it.grouponId } ?: 8000) + 1
}

object Live {
    val state: LiveState get() = Backend.store.part("live") { LiveState(it) }

    fun room(id: Long): Room = state.rooms[id] ?: throw ApiError("APP_API_1002", "房间不存在")

    private fun livingRoom(id: Long): Room = room(id).also { if (!it.living) throw ApiError("APP_API_0306", "直播已结束") }

    /** The caller's own room; APP_API_0207 when it is someone else's. */
    private fun ownRoom(c: Call, id: Long): Room = room(id).also { if (it.userId != c.user()) throw ApiError("APP_API_0207", "无权访问") }

    fun session(r: Room): Session = state.sessions.getOrPut(r.roomId) { Session() }

    /** For what touches the shared coupons too: Orders' lock first, as Orders takes them. */
    private fun <T> locked(block: () -> T): T = synchronized(Orders.state) { synchronized(state) { block() } }

    private fun shopOf(userId: Long): Shop? = Catalog.state.shops.values.firstOrNull { it.userId == userId }

    /** A room as the live list shows it ([LiveRoom]). */
    fun listItem(r: Room): Map<String, Any?> {
        val anchor = Accounts.user(r.userId)
        return mapOf(
            "roomId" to r.roomId, "liveId" to r.liveId, "title" to r.title, "img" to r.img, "hots" to r.hots,
            "pullUrl" to r.pullUrl, "pusher" to pusher(anchor)
        )
    }

    private fun pusher(anchor: User) = mapOf("userId" to anchor.id, "nickname" to anchor.nickname, "img" to (anchor.img ?: ""), "isShutup" to false)

    // ---- grades ----

    /** User grade from the coins spent: (grade, spent, needed for the next grade). */
    private fun userGrade(userId: Long): Triple<Int, Int, Int> {
        val spent = state.spent[userId] ?: 0
        val steps = state.grades.user
        val grade = steps.count { spent >= it }
        return Triple(grade, spent, steps.getOrElse(grade) { steps.lastOrNull() ?: 0 })
    }

    private fun fan(roomId: Long, userId: Long): LiveFan? = state.fans.firstOrNull { it.roomId == roomId && it.userId == userId }

    /** Fan grade in a room (0 when not a member): (grade, intimacy, needed for the next grade). */
    private fun fanGrade(roomId: Long, userId: Long): Triple<Int, Int, Int> {
        val f = fan(roomId, userId) ?: return Triple(0, 0, state.grades.fans.firstOrNull() ?: 0)
        val steps = state.grades.fans
        val passed = steps.count { f.exp >= it }
        return Triple(1 + passed, f.exp, steps.getOrElse(passed) { steps.lastOrNull() ?: 0 })
    }

    private fun gradeImg(kind: String, grade: Int) = if (grade > 0) "grade/${kind}_$grade.png" else ""

    /** The viewer's standing in a room, as EnterRoomResult, GiftPresentResult and LiveLevelRule carry it. */
    private fun standing(r: Room, userId: Long): Map<String, Any> {
        val (ug, spent, uNext) = userGrade(userId)
        val (fg, exp, fNext) = fanGrade(r.roomId, userId)
        return mapOf(
            "userGrade" to ug, "userGradeImg" to gradeImg("user", ug), "currentExp" to spent, "totalExp" to uNext,
            "fansGrade" to fg, "fansGradeImg" to gradeImg("fans", fg), "fansCurrentExp" to exp, "fansTotalExp" to fNext,
            "fansBrandDesc" to (if (fg > 0) r.fansBrand else ""), "fansBrandImg" to (if (fg > 0) "grade/brand.png" else "")
        )
    }

    private fun levelRule(r: Room, u: User): Map<String, Any?> {
        val s = standing(r, u.id)
        val grade = s["userGrade"] as Int
        val (earned, notYet) = state.grades.privileges.partition { (it["grade"] as Number).toInt() <= grade }
        val fix = { p: Map<String, Any> -> p + ("grade" to (p["grade"] as Number).toInt()) + ("type" to (p["type"] as Number).toInt()) }
        return s + mapOf(
            "userId" to u.id, "userName" to u.nickname, "userImg" to (u.img ?: ""),
            "privilegeList" to earned.map(fix), "notPrivilegeList" to notYet.map(fix)
        )
    }

    private fun fanGroup(r: Room, u: User): Map<String, Any?> {
        val anchor = Accounts.user(r.userId)
        val members = state.fans.filter { it.roomId == r.roomId }.sortedBy { it.joinedAt }
        val mine = members.indexOfFirst { it.userId == u.id }
        val s = standing(r, u.id)
        val member = mine >= 0
        return mapOf(
            "anchorId" to anchor.id, "anchorName" to anchor.nickname, "anchorImg" to (anchor.img ?: ""),
            "ranking" to if (member) mine + 1 else members.size + 1,
            "userId" to u.id, "userName" to u.nickname, "userImg" to (u.img ?: ""),
            "userGrade" to s["userGrade"], "userGradeImg" to s["userGradeImg"],
            "fansGrade" to s["fansGrade"], "fansGradeImg" to s["fansGradeImg"], "fansBrandDesc" to r.fansBrand,
            "fansBrandImg" to "grade/brand.png", "medalImg" to "grade/medal.png", "gradeImg" to gradeImg("fans", 1),
            "currentExp" to s["fansCurrentExp"], "totalExp" to s["fansTotalExp"], "coins" to u.coins,
            "buttonTitle" to if (member) "已加入粉丝团" else "${state.grades.fanClubCost}禾禾币加入粉丝团",
            "type" to if (member) 1 else 0
        )
    }

    // ---- goods, coupons, group-buys ----

    private fun roomGoods(r: Room, viewer: Long?): List<Map<String, Any?>> {
        val requests = state.sessions[r.roomId]?.explainRequests ?: emptyMap<Long, Set<Long>>()
        return r.goods.mapIndexed { i, id ->
            val g = Catalog.goods(id)
            mapOf(
                "goodsId" to g.goodsId, "goodsPrice" to g.priceLowest, "img" to g.coverImg, "isExplain" to (r.explaining == id),
                "liveOrderCount" to 0, "reqExplainNum" to (requests[id]?.size ?: 0), "sortNo" to i + 1,
                // 1: this viewer already asked for it to be explained
                "status" to if (viewer != null && requests[id]?.contains(viewer) == true) 1 else 0,
                "title" to g.title
            )
        }
    }

    private fun currentCoupon(roomId: Long): LiveCoupon? = state.coupons.lastOrNull { it.roomId == roomId && !it.ended }

    private fun coupon(cp: LiveCoupon): Coupon = synchronized(Orders.state) { Orders.state.coupons.getValue(cp.couponId) }

    private fun received(cp: LiveCoupon, userId: Long? = null): Int = synchronized(Orders.state) {
        Orders.state.userCoupons.count { it.couponId == cp.couponId && (userId == null || it.userId == userId) }
    }

    private fun couponInfo(cp: LiveCoupon) = coupon(cp).let { c ->
        mapOf(
            "amount" to c.amount, "couponId" to cp.couponId, "descriptions" to c.descriptions,
            "downTime" to maxOf(0L, (cp.startsAt - System.currentTimeMillis() + 999) / 1000).toInt(),
            "startTime" to time(cp.startsAt), "endTime" to c.endTime, "limitCount" to cp.limitCount,
            "limitMinPrce" to c.limitAmount, "receiveCount" to received(cp), "useType" to c.useType
        )
    }

    /** Claims the room coupon [cp] for [userId] once its countdown is over. */
    private fun claim(cp: LiveCoupon, userId: Long) {
        if (cp.startsAt > System.currentTimeMillis()) refuse("还未到领取时间")
        Orders.receiveCoupon(userId, cp.couponId)
    }

    private fun currentGroupon(roomId: Long): LiveGroupon? = state.groupons.lastOrNull { it.roomId == roomId && !it.ended }

    private fun groupInfo(gp: LiveGroupon) = mapOf(
        "id" to gp.grouponId, "imgs" to gp.members.map { Accounts.user(it).img ?: "" }, "joinedNum" to gp.members.size,
        "limitNum" to gp.maxCount, "price" to gp.price, "status" to if (gp.members.size < gp.maxCount) 1 else 2,
        "title" to Catalog.goods(gp.goodsId).title
    )

    /** A group-buy as [LiveDiscount]. */
    fun discount(gp: LiveGroupon): Map<String, Any?> {
        val g = Catalog.goods(gp.goodsId)
        val sku = g.skus.first { it.skuId == gp.skuId }
        val r = room(gp.roomId)
        return mapOf(
            "goods" to mapOf("goodsId" to g.goodsId, "img" to g.coverImg, "name" to g.title),
            "grouponId" to gp.grouponId,
            "grouponInfo" to mapOf("maxCount" to gp.maxCount, "price" to gp.price, "userCount" to gp.members.size),
            "grouponUserInfos" to gp.members.map { Accounts.user(it) }.map { mapOf("userId" to it.id, "userImg" to (it.img ?: ""), "userName" to it.nickname) },
            "room" to mapOf("roomId" to r.roomId, "roomImg" to r.img, "roomTitle" to r.title),
            "sku" to mapOf(
                "activityId" to sku.activityId, "couponUseType" to sku.couponUseType, "joinCardType" to sku.joinCardType,
                "limitNum" to sku.limitNum, "skuImg" to sku.skuImg, "skuPrice" to gp.price, "skuSpec" to sku.skuSpec,
                "skuId" to sku.skuId, "quantity" to sku.quantity, "weight" to sku.weight
            )
        )
    }

    private fun shopInfo(r: Room) = shopOf(r.userId)?.let { mapOf("shopId" to it.shopId, "shopImg" to it.img, "shopName" to it.name) }

    // ---- anchors ----

    /** A real ID number: 18 characters, the last a check digit (ISO 7064 MOD 11-2). */
    private fun idCardValid(no: String): Boolean {
        if (!Regex("^\\d{17}[\\dXx]$").matches(no)) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (no[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == no[17].uppercaseChar()
    }

    private fun verification(c: Call, stage: Int): Verification {
        val v = state.verifications[c.pathLong("verifyId")]
        if (v == null || v.userId != c.user()) invalid("认证信息不存在")
        if (v.stage < stage) refuse("请先完成前一步认证")
        return v
    }

    /** A room coupon lasts while its live does: what was not claimed is withdrawn. */
    private fun endCoupon(cp: LiveCoupon) {
        cp.ended = true
        synchronized(Orders.state) { coupon(cp).left = 0 }
    }

    private fun closeLive(r: Room): Map<String, Any> {
        val s = session(r)
        val result = mapOf(
            "duration" to (System.currentTimeMillis() - r.startedAt) / 1000, "liveId" to r.liveId, "likeCount" to s.likes,
            "roomId" to r.roomId, "userCount" to s.seen.size, "grain" to s.grain
        )
        r.living = false
        r.pushUrl = null
        r.explaining = null
        Accounts.user(r.userId).living = false
        state.coupons.filter { it.roomId == r.roomId && !it.ended }.forEach(::endCoupon)
        state.groupons.filter { it.roomId == r.roomId }.forEach { it.ended = true }
        state.sessions.remove(r.roomId)
        return result
    }

    fun register() {
        Backend.route("GET", "/live/player/list") { c ->
            synchronized(state) {
                state.rooms.values.filter { it.living }.sortedByDescending { it.hots }
                    .page(c.queryInt("pn"), c.queryInt("ps") ?: 10).map { listItem(it) }
            }
        }
        registerViewer()
        registerGifts()
        registerFans()
        registerShopping()
        registerAnchor()
        Backend.route("POST", "/base/report", auth = true) { c ->
            val b = c.body()
            val refType = b.get("refType")?.asInt ?: invalid()
            val refId = b.get("refId")?.asLong ?: invalid()
            val reason = b.get("reason")?.asString?.trim().orEmpty()
            if (reason.isEmpty()) invalid("请选择举报原因")
            synchronized(state) {
                when (refType) {
                    1 -> room(refId)
                    2 -> Videos.video(refId)
                    else -> invalid()
                }
                state.reports += Report(c.user(), refType, refId, reason, b.get("content")?.asString.orEmpty())
            }
            true
        }
    }

    private fun registerViewer() {
        Backend.route("POST", "/live/player/join/{roomId}", auth = true) { c ->
            locked {
                val r = livingRoom(c.pathLong("roomId"))
                val me = Accounts.user(c.user())
                val anchor = Accounts.user(r.userId)
                val s = session(r)
                if (me.id != r.userId) {
                    s.viewers += me.id
                    s.seen += me.id
                }
                val coupon = currentCoupon(r.roomId)
                val follows = (me.id to anchor.id) in Accounts.state.follows
                val standing = standing(r, me.id)
                mapOf(
                    "roomId" to r.roomId, "liveId" to r.liveId, "title" to r.title, "img" to r.img, "pullUrl" to r.pullUrl,
                    "groupId" to r.groupId, "hots" to r.hots + s.seen.size, "likeCount" to r.likeCount + s.likes,
                    "userCount" to s.viewers.size, "safetyTips" to "直播间严禁发布违法违规、低俗色情内容，请文明观看",
                    "followCouponStatus" to if (coupon != null && !follows && received(coupon, me.id) == 0) 1 else 0,
                    "pusher" to pusher(anchor), "tmpIm" to null, "shopInfo" to shopInfo(r), "goods" to roomGoods(r, me.id),
                    "groupInfo" to currentGroupon(r.roomId)?.let { groupInfo(it) }, "couponInfo" to coupon?.let { couponInfo(it) },
                    "fansGrade" to standing["fansGrade"], "fansGradeImg" to standing["fansGradeImg"],
                    "fansBrandDesc" to standing["fansBrandDesc"], "fansBrandImg" to standing["fansBrandImg"],
                    "userGrade" to standing["userGrade"], "userGradeImg" to standing["userGradeImg"]
                )
            }
        }
        Backend.route("POST", "/live/player/out/{roomId}", auth = true) { c ->
            synchronized(state) {
                val r = room(c.pathLong("roomId"))
                state.sessions[r.roomId]?.viewers?.remove(c.user())
            }
            true
        }
        Backend.route("PUT", "/live/player/like/{roomId}", auth = true) { c ->
            val count = c.queryInt("count") ?: 0
            if (count <= 0) invalid()
            synchronized(state) { session(livingRoom(c.pathLong("roomId"))).likes += count }
            true
        }
    }

    private fun registerGifts() {
        Backend.route("GET", "/gift/list", auth = true) { state.gifts }
        Backend.route("GET", "/my/asset", auth = true) { c -> synchronized(Accounts.state) { mapOf("coins" to Accounts.user(c.user()).coins) } }
        Backend.route("GET", "/goods/coins/{type}") { c ->
            if (c.path("type") != "1") invalid()
            state.coinGoods
        }
        Backend.route("POST", "/gift/gift", auth = true) { c ->
            val b = c.body()
            val count = b.get("count")?.asInt ?: 0
            if (count <= 0) invalid()
            synchronized(state) {
                val r = livingRoom(b.get("roomId")?.asLong ?: invalid())
                val gift = state.gifts.firstOrNull { it.id == b.get("giftId")?.asLong } ?: invalid("礼物不存在")
                if (r.userId == c.user()) refuse("不能给自己送礼物")
                val me = Accounts.user(c.user())
                val cost = gift.needCoin * count
                synchronized(Accounts.state) {
                    if (me.coins < cost) refuse("禾禾币不足，请先充值")
                    me.coins -= cost
                }
                state.spent.merge(me.id, cost, Int::plus)
                // the anchor earns the gift's coins as grain, in the wallet (Mine)
                synchronized(Mine.state) { Mine.wallet(r.userId).grain += cost }
                session(r).grain += cost
                fan(r.roomId, me.id)?.let { it.exp += cost }
                standing(r, me.id) + mapOf(
                    "giftId" to gift.id, "giftName" to gift.name, "giftType" to gift.type, "giftIcon" to gift.giftIcon,
                    "giftIconMini" to gift.giftIconMini, "actTime" to gift.actTime, "leftCoins" to me.coins
                )
            }
        }
    }

    private fun registerFans() {
        fun roomOf(c: Call) = room(c.queryLong("roomId") ?: invalid())
        Backend.route("POST", "/live/fans/user/info", auth = true) { c ->
            synchronized(state) { levelRule(roomOf(c), Accounts.user(c.user())) }
        }
        Backend.route("POST", "/live/fans/grade/info", auth = true) { c ->
            synchronized(state) { levelRule(roomOf(c), Accounts.user(c.user())) }
        }
        Backend.route("POST", "/live/fans/group/info", auth = true) { c ->
            synchronized(state) { fanGroup(roomOf(c), Accounts.user(c.user())) }
        }
        Backend.route("POST", "/live/fans/join/group", auth = true) { c ->
            synchronized(state) {
                val r = roomOf(c)
                val me = Accounts.user(c.user())
                if (r.userId == me.id) refuse("不能加入自己的粉丝团")
                if (fan(r.roomId, me.id) != null) refuse("您已加入粉丝团")
                val cost = state.grades.fanClubCost
                synchronized(Accounts.state) {
                    if (me.coins < cost) refuse("禾禾币不足，请先充值")
                    me.coins -= cost
                }
                state.fans += LiveFan(r.roomId, me.id, 0, System.currentTimeMillis())
                fanGroup(r, me)
            }
        }
        Backend.route("POST", "/live/fans/list", auth = true) { c ->
            synchronized(state) {
                val r = roomOf(c)
                val pn = c.queryInt("pn") ?: 0
                val ps = c.queryInt("ps") ?: 10
                val members = state.fans.filter { it.roomId == r.roomId }.let { all ->
                    when (c.queryInt("type")) {
                        1 -> all.sortedByDescending { it.joinedAt }
                        2 -> all.sortedWith(compareByDescending<LiveFan> { it.exp }.thenBy { it.joinedAt })
                        else -> invalid()
                    }
                }
                mapOf("page" to pn, "pageSize" to ps, "total" to members.size, "data" to members.page(pn, ps).map { f ->
                    val u = Accounts.user(f.userId)
                    val s = standing(r, u.id)
                    mapOf(
                        "userId" to u.id, "name" to u.nickname, "img" to (u.img ?: ""), "userGrade" to s["userGrade"],
                        "userGradeImg" to s["userGradeImg"], "fansGrade" to s["fansGrade"], "fansGradeImg" to s["fansGradeImg"],
                        "fansBrandDesc" to s["fansBrandDesc"]
                    )
                })
            }
        }
        Backend.route("POST", "/live/fans/brand/info", auth = true) { c ->
            synchronized(state) { mapOf("brandType" to 1, "fansBrandDesc" to roomOf(c).fansBrand, "fansBrandImg" to "grade/brand.png") }
        }
        Backend.route("POST", "/live/fans/brand", auth = true) { c ->
            val content = c.query("content")?.trim().orEmpty()
            if (content.isEmpty() || content.length > 6) invalid("粉丝牌名称为1到6个字")
            synchronized(state) { ownRoom(c, c.queryLong("roomId") ?: invalid()).fansBrand = content }
            true
        }
    }

    private fun registerShopping() {
        Backend.route("GET", "/live/pusher/goods/list/{roomId}", auth = true) { c ->
            synchronized(state) { roomGoods(room(c.pathLong("roomId")), c.user()) }
        }
        Backend.route("POST", "/live/pusher/goods/{roomId}/{goodsId}", auth = true) { c ->
            synchronized(state) {
                val r = ownRoom(c, c.pathLong("roomId"))
                val g = Catalog.goods(c.pathLong("goodsId"))
                if (Catalog.shop(g.shopId).userId != r.userId) refuse("只能推荐自己店铺的商品")
                if (g.goodsId in r.goods) refuse("该商品已在直播间")
                r.goods += g.goodsId
            }
            true
        }
        Backend.route("POST", "/live/pusher/goods/explain/{roomId}/{goodsId}", auth = true) { c ->
            synchronized(state) {
                val r = ownRoom(c, c.pathLong("roomId"))
                if (!r.living) refuse("请先开播")
                val id = c.pathLong("goodsId")
                if (id !in r.goods) refuse("该商品不在直播间")
                r.explaining = id
                session(r).explainRequests.remove(id)
            }
            true
        }
        Backend.route("POST", "/live/player/explain/req/{roomId}/{goodsId}", auth = true) { c ->
            synchronized(state) {
                val r = livingRoom(c.pathLong("roomId"))
                val id = c.pathLong("goodsId")
                if (id !in r.goods) refuse("该商品不在直播间")
                session(r).explainRequests.getOrPut(id) { LinkedHashSet() } += c.user()
            }
            true
        }
        Backend.route("POST", "/live/pusher/coupon/info", auth = true) { c ->
            locked {
                val r = room(c.queryLong("roomId") ?: invalid())
                couponInfo(currentCoupon(r.roomId) ?: refuse("直播间暂无优惠券"))
            }
        }
        Backend.route("POST", "/coupon/receive", auth = true) { c ->
            val id = c.queryInt("couponId") ?: invalid("couponId 无效")
            // a room coupon waits for its countdown; every coupon is kept by the shared store (Orders)
            synchronized(state) { state.coupons.firstOrNull { it.couponId == id } }?.let { claim(it, c.user()) }
                ?: Orders.receiveCoupon(c.user(), id)
            true
        }
        Backend.route("POST", "/coupon/subscribe/receive", auth = true) { c ->
            locked {
                val anchor = Accounts.user(c.queryLong("followUserId") ?: invalid())
                if (anchor.id == c.user()) invalid("不能关注自己")
                val r = state.rooms.values.firstOrNull { it.userId == anchor.id && it.living } ?: refuse("主播未在直播")
                claim(currentCoupon(r.roomId) ?: refuse("直播间暂无优惠券"), c.user())
                synchronized(Accounts.state) { Accounts.state.follows += c.user() to anchor.id }
            }
            true
        }
        // The anchor puts out a room coupon: amount and threshold in fen, how many, seconds before it can be claimed.
        Backend.route("POST", "/coupon/create", auth = true) { c ->
            locked {
                val r = ownRoom(c, c.queryLong("roomId") ?: invalid())
                if (!r.living) refuse("请先开播")
                val amount = c.queryInt("amount") ?: 0
                val min = c.queryInt("limitMinPrice") ?: 0
                val count = c.queryInt("limitCount") ?: 0
                val down = c.queryInt("downTime") ?: 0
                if (amount <= 0 || count <= 0 || down < 0) invalid()
                if (min in 1..amount) invalid("使用门槛须大于优惠金额")
                val shop = shopOf(r.userId) ?: refuse("您还不是商家")
                state.coupons.filter { it.roomId == r.roomId && !it.ended }.forEach(::endCoupon)
                val desc = if (min > 0) "满${min / 100}减${amount / 100}，直播间专享" else "无门槛减${amount / 100}，直播间专享"
                val id = synchronized(Orders.state) {
                    val id = (Orders.state.coupons.keys.maxOrNull() ?: 6000) + 1
                    Orders.state.coupons[id] = Coupon(id, 2, shop.shopId, r.goods.firstOrNull() ?: 0, r.roomId, amount, min, desc,
                        time(System.currentTimeMillis() + 7 * 24 * 3600_000L), 0, count)
                    id
                }
                state.coupons += LiveCoupon(id, r.roomId, count, down, System.currentTimeMillis() + down * 1000L)
            }
            true
        }
        // The anchor puts a sku on a group-buy: {goodsId, skuId, count (places), discountPrice (fen off the sku price)}.
        Backend.route("POST", "/groupon/found/{roomId}", auth = true) { c ->
            val b = c.body()
            synchronized(state) {
                val r = ownRoom(c, c.pathLong("roomId"))
                if (!r.living) refuse("请先开播")
                val g = Catalog.goods(b.get("goodsId")?.asLong ?: invalid())
                if (Catalog.shop(g.shopId).userId != r.userId) refuse("只能用自己店铺的商品开团")
                val sku = g.skus.firstOrNull { it.skuId == b.get("skuId")?.asInt } ?: throw ApiError("APP_API_0602", "商品SKU信息不存在")
                val count = b.get("count")?.asInt ?: 0
                val off = b.get("discountPrice")?.asInt ?: 0
                if (count <= 0 || count > sku.quantity) invalid("活动库存不能大于产品库存")
                if (off <= 0 || off >= sku.skuPrice) invalid("团购价须低于原价")
                if (currentGroupon(r.roomId)?.takeIf { it.goodsId == g.goodsId } != null) refuse("该商品已在团购中")
                if (g.goodsId !in r.goods) r.goods += g.goodsId
                val gp = LiveGroupon(state.nextGrouponId++, r.roomId, g.goodsId, sku.skuId, sku.skuPrice - off, count)
                state.groupons += gp
                discount(gp)
            }
        }
        Backend.route("GET", "/groupon/groupon/info/{roomId}", auth = true) { c ->
            synchronized(state) { discount(currentGroupon(room(c.pathLong("roomId")).roomId) ?: refuse("直播间暂无拼团")) }
        }
        Backend.route("GET", "/live/pusher/groupon/list/{roomId}", auth = true) { c ->
            synchronized(state) {
                val r = room(c.pathLong("roomId"))
                state.groupons.filter { it.roomId == r.roomId && !it.ended }.reversed().map { discount(it) }
            }
        }
    }

    private fun registerAnchor() {
        Backend.route("POST", "/live/pusher/verify/sms/send", auth = true) { c ->
            val me = Accounts.user(c.user())
            if (me.roomId != null && me.roomId != 0L) refuse("您已开通直播")
            val mobile = me.mobile ?: invalid("请先绑定手机号")
            val sent = Accounts.sendSms(mobile)
            // The code goes to the phone, not into the answer.
            mapOf("code" to "", "codeId" to sent.codeId, "codeLen" to sent.code.length, "expireSeconds" to 300)
        }
        Backend.route("POST", "/live/pusher/verify/sms/{codeId}", auth = true) { c ->
            val me = Accounts.user(c.user())
            Accounts.checkSms(c.path("codeId").toIntOrNull(), me.mobile ?: invalid(), c.query("code"))
            synchronized(state) {
                val v = Verification(state.nextVerifyId++, me.id, 1)
                state.verifications[v.verifyId] = v
                mapOf("verifyId" to v.verifyId)
            }
        }
        Backend.route("POST", "/live/pusher/verify/cardid/{verifyId}", auth = true) { c ->
            synchronized(state) {
                val v = verification(c, 1)
                val name = c.query("name")?.trim().orEmpty()
                val no = c.query("cardno")?.trim().orEmpty()
                if (name.length < 2) invalid("姓名无效")
                if (!idCardValid(no)) invalid("身份证号码无效")
                v.name = name
                v.cardno = no.uppercase()
                v.stage = 2
                // The sign here is a name-based UUID of the verify id and card number, made with
                // no secret and no ticket. WeBank's face SDK expects a signature that the server
                // works out with its ticket, so a phone that checks the sign with WeBank would not
                // accept this one.
                mapOf(
                    "faceId" to "face_${v.verifyId}", "orderNo" to "order_${v.verifyId}", "txUserId" to "user_${v.userId}",
                    "nonceStr" to UUID.randomUUID().toString().replace("-", ""),
                    "sign" to UUID.nameUUIDFromBytes("${v.verifyId}|${v.cardno}".toByteArray()).toString().replace("-", "")
                )
            }
        }
        // The face comparison runs between the phone and WeBank; the server takes its word once the ID card passed.
        Backend.route("POST", "/live/pusher/verify/face/{verifyId}", auth = true) { c ->
            synchronized(state) {
                val v = verification(c, 2)
                val me = Accounts.user(c.user())
                val roomId = me.roomId?.takeIf { it != 0L } ?: Room(state.nextRoomId++, me.id, fansBrand = me.nickname.take(4)).let {
                    state.rooms[it.roomId] = it
                    me.roomId = it.roomId
                    it.roomId
                }
                v.stage = 3
                mapOf("roomId" to roomId.toString())
            }
        }
        Backend.route("POST", "/live/pusher/check/room/status", auth = true) { c ->
            synchronized(state) {
                val r = state.rooms.values.firstOrNull { it.userId == c.user() }
                if (r == null) mapOf("status" to 0, "groupId" to "")
                else mapOf(
                    "status" to if (r.living) 1 else 0, "groupId" to r.groupId, "roomId" to r.roomId, "liveId" to r.liveId,
                    "liveTitle" to r.title, "liveCoverImg" to r.img, "pushUrl" to r.pushUrl
                )
            }
        }
        Backend.route("POST", "/live/pusher/room/info", auth = true) { c ->
            synchronized(state) {
                val r = state.rooms.values.firstOrNull { it.userId == c.user() } ?: throw ApiError("APP_API_1002", "房间不存在")
                mapOf("img" to r.img, "roomId" to r.roomId, "title" to r.title)
            }
        }
        Backend.route("POST", "/live/pusher/open", auth = true) { c ->
            val title = c.query("title")?.trim().orEmpty()
            if (title.isEmpty()) invalid("请输入直播标题")
            synchronized(state) {
                val r = state.rooms.values.firstOrNull { it.userId == c.user() } ?: throw ApiError("APP_API_1002", "房间不存在")
                if (!r.living) {
                    r.liveId = state.nextLiveId++
                    r.title = title
                    r.img = c.query("img").orEmpty()
                    // The push address uses the same loopback host as the seeded rooms, so an
                    // encoder on a phone would push to itself and the stream never leaves the
                    // device.
                    r.pushUrl = "rtmp://127.0.0.1/push/${r.roomId}?live=${r.liveId}"
                }
                mapOf("liveId" to r.liveId, "pushUrl" to r.pushUrl, "roomId" to r.roomId, "groupId" to r.groupId)
            }
        }
        Backend.route("POST", "/live/pusher/opened/{roomId}", auth = true) { c ->
            locked {
                val r = ownRoom(c, c.pathLong("roomId"))
                if (r.pushUrl == null) refuse("请先开播")
                if (!r.living) {
                    r.living = true
                    r.startedAt = System.currentTimeMillis()
                    Accounts.user(r.userId).living = true
                    state.sessions[r.roomId] = Session()
                }
                mapOf(
                    "couponInfo" to currentCoupon(r.roomId)?.let { couponInfo(it) }, "goods" to roomGoods(r, null),
                    "groupInfo" to currentGroupon(r.roomId)?.let { groupInfo(it) }, "likeCount" to r.likeCount + session(r).likes,
                    "outUsers" to emptyList<Long>(), "shutupUsers" to emptyList<Long>(),
                    "safetyTips" to "直播间严禁发布违法违规、低俗色情内容，请文明直播", "shopInfo" to shopInfo(r)
                )
            }
        }
        Backend.route("DELETE", "/live/pusher/close/{roomId}", auth = true) { c ->
            locked {
                val r = ownRoom(c, c.pathLong("roomId"))
                if (!r.living) refuse("直播已结束")
                closeLive(r)
            }
        }
    }
}
