/*
 * Part of the backend stand-in (see Backend.kt): carts, checkout (the settlement is recomputed on
 * each request, after every change of address or coupon), orders (one per shop, with lines),
 * payments, deliveries with their routes, reviews (kept with the product page's, StoreFront), refunds,
 * addresses, coupons, and joining the live rooms' group-buys (kept by Live).
 * Orders and refunds move through their states only when the app asks, or when a test plays the
 * part of a payment service or a shop ([notifyPaid], [ship], [addRoute], [answerRefund],
 * [receiveReturn]).
 */
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

data class Address(
    var addressId: Long = 0, val userId: Long = 0, var name: String = "", var mobile: String = "",
    var address: String = "", var areaId: Int = 0, var isDefault: Boolean = false
)

data class CartLine(
    val userId: Long = 0, var skuId: Int = 0, var num: Int = 0, val acId: Int = 0, val createTime: String = "",
    var updated: Long = 0
)

/** useType 1 platform, 2 a shop's goods, 3 one goods; [goodsId] is the goods it leads to, [roomId] a live room's coupon. */
data class Coupon(
    val couponId: Int = 0, val useType: Int = 1, val shopId: Long = 0, val goodsId: Long = 0, val roomId: Long? = null,
    val amount: Int = 0, val limitAmount: Int = 0, val descriptions: String = "", val endTime: String = "",
    val gotType: Int = 0, var left: Int = 0
)

data class UserCoupon(val userCouponId: Int = 0, val userId: Long = 0, val couponId: Int = 0, var usedBy: Long? = null)

class OrderLine(
    val orderId: Long, val orderNo: String, val goodsId: Long, val skuId: Int, val count: Int, val price: Int,
    val realPay: Int
) {
    var refundId: Long? = null
    /** after-sale status of the line: 0 none, 1 in progress, 2 refunded, 3 refused, 4 closed */
    var refundStatus = 0
    var reviewed = false
}

class Order(
    val orderId: Long, val orderNo: String, val userId: Long, val shopId: Long, val lines: List<OrderLine>,
    val receiver: Address, val deliveryAmount: Int, val pfDct: Int, val shopDct: Int,
    val userPfCouponId: Int?, val userShopCouponId: Int?, val remark: String, val fromType: Int, val fromId: Long?,
    val ordertime: String, var createdAt: Long
) {
    /** 0 wait pay, 1 wait ship, 2 shipped, 3 wait review, 4 done, 8 closed */
    var status = 0
    var payChl = 0
    var paytime: String? = null
    var sendTime: String? = null
    var confirmTime: String? = null
    val totalAmount get() = lines.sumOf { it.price * it.count } + deliveryAmount - pfDct - shopDct
}

class Payment(val payNo: String, val orderIds: List<Long>, val chl: Int)

class DeliveryRoute(val idVal: Int, val status: Int, val remark: String, val city: String, val station: String, val createtime: String)

/** type 1 a package of an order (refId the order), 2 a refund's return (refId the refund) */
class Delivery(val deliveryId: Long, val type: Int, val refId: Long, val companyId: Int, val deliveryNo: String, val skuIds: List<Int>) {
    /** newest first */
    val routes = mutableListOf<DeliveryRoute>()
}

class RefundHistory(
    val historyId: Int, val type: Int, val identity: Int, val remark: String?, val imgs: List<String>?,
    val trackNo: String?, val createtime: String
)

class Refund(
    val refundId: Long, val refundNo: String, val userId: Long, val order: Order, val line: OrderLine, val type: Int,
    val reason: Int, val amount: Int, val remark: String, val imgs: List<String>, val createtime: String
) {
    /** 1 in progress, 2 refunded, 3 refused, 4 closed */
    var status = 1
    var updatetime = createtime
    /** newest first */
    val history = mutableListOf<RefundHistory>()
    var returnDelivery: Delivery? = null
}

class OrderState(seed: JsonObject) {
    val addresses: MutableList<Address> = seed.list("addresses", Address::class.java)
    val carts = mutableListOf<CartLine>()
    val coupons: MutableMap<Int, Coupon> = seed.list("coupons", Coupon::class.java).associateBy { it.couponId }.toMutableMap()
    val userCoupons: MutableList<UserCoupon> = seed.list("userCoupons", UserCoupon::class.java)
    val orders = mutableListOf<Order>()
    val payments = mutableListOf<Payment>()
    val deliveries = mutableListOf<Delivery>()
    val refunds = mutableListOf<Refund>()
    var nextId = 1L
    var nextAddressId = (addresses.maxOfOrNull { it.addressId } ?: 100) + 1
    var nextUserCouponId = (userCoupons.maxOfOrNull { it.userCouponId } ?: 0) + 1
}

object Orders {
    val state: OrderState get() = Backend.store.part("orders") { OrderState(it) }

    /** The user may own this many addresses. */
    const val ADDRESS_LIMIT = 20
    /** An unpaid order closes after this long. */
    const val PAY_SECONDS = 30 * 60L
    /** WX_PAY_ID of the app's manifest */
    const val WECHAT_APP_ID = "wx0000000000000000"

    private val companies = mapOf(
        1 to "京东快递", 2 to "EMS", 3 to "邮政包裹", 4 to "圆通速递", 5 to "申通快递", 6 to "中通快递", 7 to "百世快递",
        8 to "顺丰速运", 9 to "韵达快递", 10 to "天天快递", 11 to "优速快递", 12 to "德邦快递", 13 to "极兔速递", 100 to "其他"
    )
    private val routeStatus = mapOf(
        1 to "已下单", 2 to "已打单", 3 to "已揽收", 4 to "网点发出", 5 to "网点到达", 6 to "派件", 7 to "退件",
        8 to "问题件", 32 to "签收", 100 to "下单失败"
    )
    private val historyTypes = mapOf(
        201 to "买家发起申请", 202 to "买家修改申请", 203 to "买家关闭申请", 204 to "超时处理,此次申请关闭",
        205 to "等待卖家收货", 206 to "已申请平台介入,请等待", 301 to "卖家拒绝申请,待买家处理",
        304 to "卖家已收货,正在退款中", 404 to "退款成功,钱款将原路返回"
    )
    /** texts of the steps that read by the kind of refund (1 money only, 2 with the goods returned) */
    private val historyTypesByKind = mapOf(
        302 to listOf("卖家同意申请,正在退款中", "卖家同意申请,待买家填写物流")
    )

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())
    private fun stamp(): String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
    private fun nextId(): Long = state.nextId++

    /** province, city and area names of an area id, from the app's region tree */
    private val regions: Map<Int, List<String>> by lazy {
        val file = File("src/main/assets/address.json")
        if (!file.exists()) return@lazy emptyMap()
        val map = HashMap<Int, List<String>>()
        JsonParser.parseString(file.readText()).asJsonArray.forEach { p ->
            p.obj().getAsJsonArray("childList").forEach { c ->
                c.obj().getAsJsonArray("childList").forEach { a ->
                    map[a.obj().get("id").asInt] = listOf(p.obj().get("name").asString, c.obj().get("name").asString, a.obj().get("name").asString)
                }
            }
        }
        map
    }

    // ---------------------------------------------------------------- addresses

    private fun addressesOf(user: Long) = state.addresses.filter { it.userId == user }.sortedWith(
        compareByDescending<Address> { it.isDefault }.thenBy { it.addressId })

    fun address(user: Long, id: Long): Address =
        state.addresses.firstOrNull { it.userId == user && it.addressId == id } ?: throw ApiError("APP_API_0402", "未找到用户地址")

    private fun addressJson(a: Address) = mapOf(
        "addressId" to a.addressId, "name" to a.name, "mobile" to a.mobile, "address" to a.address,
        "areaId" to a.areaId, "isDefault" to a.isDefault
    )

    /** Checks and copies an [AddressInfo] body onto [a]. */
    private fun fillAddress(a: Address, body: JsonObject) {
        val name = body.str("name")?.trim()
        val mobile = body.str("mobile")?.trim()
        val detail = body.str("address")?.trim()
        val areaId = body.get("areaId")?.takeIf { !it.isJsonNull }?.asInt
        if (name.isNullOrEmpty() || detail.isNullOrEmpty()) invalid("收货人和详细地址不能为空")
        if (mobile == null || !Regex("^1\\d{10}$").matches(mobile)) invalid("手机号码不合法")
        if (areaId == null || (regions.isNotEmpty() && areaId !in regions)) invalid("请选择所在地区")
        a.name = name; a.mobile = mobile; a.address = detail; a.areaId = areaId
    }

    /** Keeps exactly one default address per user: [chosen] if it asks to be, else the existing or first one. */
    private fun settleDefault(user: Long, chosen: Address?) {
        val mine = state.addresses.filter { it.userId == user }
        if (chosen != null && chosen.isDefault) mine.forEach { it.isDefault = it === chosen }
        if (mine.isNotEmpty() && mine.none { it.isDefault }) mine.minByOrNull { it.addressId }!!.isDefault = true
    }

    // ---------------------------------------------------------------- cart

    private fun cartOf(user: Long) = state.carts.filter { it.userId == user }

    private fun cartGood(line: CartLine): Map<String, Any?> {
        val (g, s) = Catalog.sku(line.skuId)
        return mapOf(
            "goodsId" to g.goodsId, "goodsName" to g.title, "skuId" to s.skuId.toLong(), "skuName" to s.skuSpec,
            "skuImg" to s.skuImg, "skuPrice" to s.skuPrice, "skuStore" to s.quantity, "num" to line.num,
            "acId" to line.acId, "createTime" to line.createTime
        )
    }

    /** Adds [num] pieces of a SKU to the user's cart, within its stock. */
    fun putInCart(user: Long, skuId: Int, num: Int) = synchronized(state) {
        val s = Catalog.sku(skuId).second
        val line = state.carts.firstOrNull { it.userId == user && it.skuId == skuId }
        if ((line?.num ?: 0) + num > s.quantity) throw ApiError("APP_API_0504", "商品库存不足")
        if (line == null) state.carts += CartLine(user, skuId, num, s.activityId, now(), System.nanoTime())
        else { line.num += num; line.updated = System.nanoTime() }
    }

    private fun valid(line: CartLine): Boolean =
        runCatching { Catalog.sku(line.skuId) }.getOrNull()?.first?.status == 1

    /** A SKU as the spec sheets read it ([ProductSku]). */
    fun productSku(g: Goods, s: Sku) = mapOf(
        "activityId" to s.activityId, "couponUseType" to s.couponUseType, "joinCardType" to s.joinCardType,
        "limitNum" to s.limitNum, "skuImg" to s.skuImg, "skuPrice" to s.skuPrice, "skuSpec" to s.skuSpec,
        "skuId" to s.skuId, "quantity" to s.quantity, "weight" to s.weight
    )

    // ---------------------------------------------------------------- coupons

    private fun expired(c: Coupon) = c.endTime.isNotEmpty() && c.endTime < now()

    /** What a coupon applies to among lines (goodsId, shopId, amount in fen). */
    private fun base(c: Coupon, lines: List<Triple<Long, Long, Int>>): Int = when (c.useType) {
        1 -> lines.sumOf { it.third }
        2 -> lines.filter { it.second == c.shopId }.sumOf { it.third }
        else -> lines.filter { it.first == c.goodsId }.sumOf { it.third }
    }

    private fun usable(c: Coupon, lines: List<Triple<Long, Long, Int>>): Boolean {
        val b = base(c, lines)
        return !expired(c) && b > 0 && b >= c.limitAmount
    }

    /** The user's unused, unexpired coupons: platform ones ([shopId] null) or one shop's. */
    private fun walletFor(user: Long, shopId: Long?) = state.userCoupons.filter { uc ->
        val c = state.coupons[uc.couponId]
        uc.userId == user && uc.usedBy == null && c != null && !expired(c) &&
            (if (shopId == null) c.useType == 1 else c.useType != 1 && c.shopId == shopId)
    }

    fun couponItem(c: Coupon, id: Int = c.couponId, status: Int = 0): Map<String, Any?> {
        val g = Catalog.state.goods[c.goodsId]
        val shop = Catalog.state.shops[c.shopId]
        return mapOf(
            "couponVo" to mapOf(
                "amount" to c.amount, "couponId" to id, "descriptions" to c.descriptions, "endTime" to c.endTime,
                "gotType" to c.gotType, "limitAmount" to c.limitAmount, "status" to status, "useType" to c.useType
            ),
            "couponGoodsVo" to mapOf(
                "couponAfterPrice" to ((g?.priceLowest ?: 0) - c.amount).coerceAtLeast(0), "goodsId" to c.goodsId,
                "goodsImg" to (g?.coverImg ?: ""), "goodsName" to (g?.title ?: ""), "shopId" to c.shopId,
                "shopName" to shop?.name
            ),
            "couponRoomVo" to c.roomId?.let { rid ->
                val r = Live.room(rid)
                mapOf("heat" to r.hots, "roomId" to r.roomId, "roomImg" to r.img, "roomTitle" to r.title, "userId" to r.userId)
            },
            "itemType" to 0
        )
    }

    /** A claimed coupon is shown under its own id (userCouponId), which checkout sends back. */
    private fun userCouponItem(uc: UserCoupon, status: Int) = couponItem(state.coupons.getValue(uc.couponId), uc.userCouponId, status)

    /** The coupons a product page offers ([CouponItem.CouponVo]). */
    fun goodsCoupons(goodsId: Long, shopId: Long): List<Map<String, Any?>> = state.coupons.values.filter {
        it.roomId == null && !expired(it) && it.left > 0 &&
            ((it.useType == 3 && it.goodsId == goodsId) || (it.useType == 2 && it.shopId == shopId))
    }.map { couponItem(it)["couponVo"] as Map<String, Any?> }

    fun receiveCoupon(user: Long, couponId: Int): UserCoupon = synchronized(state) {
        val c = state.coupons[couponId] ?: invalid("优惠券不存在")
        if (expired(c)) refuse("优惠券已过期")
        if (state.userCoupons.any { it.userId == user && it.couponId == couponId }) refuse("已经领取过了")
        if (c.left <= 0) refuse("优惠券已领完")
        c.left--
        UserCoupon(state.nextUserCouponId++, user, couponId).also { state.userCoupons += it }
    }

    private fun ownCoupon(user: Long, id: Long?): Pair<UserCoupon, Coupon>? {
        if (id == null || id == 0L) return null
        val uc = state.userCoupons.firstOrNull { it.userCouponId.toLong() == id && it.userId == user && it.usedBy == null }
            ?: refuse("优惠券不可用")
        return uc to state.coupons.getValue(uc.couponId)
    }

    // ---------------------------------------------------------------- settlement and orders

    /** One shop's part of a checkout. */
    class ShopPart(val shop: Shop, val items: List<Triple<Goods, Sku, Int>>, val prices: List<Int>, val coupon: Pair<UserCoupon, Coupon>?, val couponNum: Int) {
        val goodsAmount get() = items.indices.sumOf { prices[it] * items[it].third }
        val discount get() = coupon?.second?.amount?.coerceAtMost(goodsAmount) ?: 0
        val subTotal get() = goodsAmount - discount
    }

    class Checkout(val parts: List<ShopPart>, val platform: Pair<UserCoupon, Coupon>?, val platformNum: Int) {
        val platformDiscount get() = platform?.second?.amount?.coerceAtMost(parts.sumOf { it.subTotal }) ?: 0
        val total get() = parts.sumOf { it.subTotal } - platformDiscount
    }

    /**
     * Prices [wanted] ((skuId, count, chosen shop coupon)) for [user]: a chosen coupon id of 0 means none, null
     * picks the best usable one. A group-buy ([fromType] 2) pays its group price.
     */
    private fun checkout(user: Long, wanted: List<Triple<Int, Int, Long?>>, shopCoupons: Map<Long, Long?>, platformCoupon: Long?,
                         fromType: Int, grouponId: Long?): Checkout {
        if (wanted.isEmpty()) invalid("未选择商品")
        val items = wanted.map { (skuId, num, _) ->
            if (num < 1) invalid("购买数量无效")
            val (g, s) = Catalog.sku(skuId)
            if (g.status != 1) throw ApiError("APP_API_0601", "商品已下架")
            Triple(g, s, num)
        }
        val parts = items.groupBy { it.first.shopId }.map { (shopId, list) ->
            val prices = list.map { (g, s, _) -> groupPrice(fromType, grouponId, s.skuId) ?: s.skuPrice }
            val lines = list.indices.map { Triple(list[it].first.goodsId, shopId, prices[it] * list[it].third) }
            val usableOnes = walletFor(user, shopId).map { it to state.coupons.getValue(it.couponId) }.filter { usable(it.second, lines) }
            val chosen = if (shopCoupons.containsKey(shopId) && shopCoupons[shopId] != null) ownCoupon(user, shopCoupons[shopId])
                else usableOnes.maxByOrNull { it.second.amount }
            if (chosen != null && (chosen.second.useType == 1 || chosen.second.shopId != shopId || !usable(chosen.second, lines)))
                refuse("优惠券不满足使用条件")
            ShopPart(Catalog.shop(shopId), list, prices, chosen, usableOnes.size)
        }
        val all = parts.flatMap { p -> p.items.indices.map { Triple(p.items[it].first.goodsId, p.shop.shopId, p.prices[it] * p.items[it].third) } }
        val afterShop = parts.sumOf { it.subTotal }
        val platformUsable = walletFor(user, null).map { it to state.coupons.getValue(it.couponId) }
            .filter { !expired(it.second) && afterShop >= it.second.limitAmount && afterShop > 0 }
        val platform = if (platformCoupon != null) ownCoupon(user, platformCoupon) else platformUsable.maxByOrNull { it.second.amount }
        if (platform != null && (platform.second.useType != 1 || afterShop < platform.second.limitAmount))
            refuse("优惠券不满足使用条件")
        if (all.isEmpty()) invalid("未选择商品")
        return Checkout(parts, platform, platformUsable.size)
    }

    /** The group price of a group-buy order ([fromType] 2): of [grouponId], or of the open group-buy of the SKU. */
    private fun groupPrice(fromType: Int, grouponId: Long?, skuId: Int): Int? {
        if (fromType != 2) return null
        val g = synchronized(Live.state) {
            Live.state.groupons.firstOrNull { if (grouponId != null) it.grouponId == grouponId else it.skuId == skuId && open(it) }
        }
        return g?.takeIf { it.skuId == skuId }?.price
    }

    private fun open(g: LiveGroupon) = !g.ended && g.members.size < g.maxCount

    private fun couponJson(p: Pair<UserCoupon, Coupon>?, amount: Int) = p?.let { (uc, c) ->
        mapOf("couponId" to c.couponId.toString(), "couponPrice" to amount.toLong(), "couponType" to c.useType.toString(),
            "limitPrice" to c.limitAmount.toLong(), "remark" to c.descriptions, "userCouponId" to uc.userCouponId.toLong())
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonElement?.arr() = this?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.obj() } ?: emptyList()

    private fun settlement(user: Long, body: JsonObject): Map<String, Any?> = synchronized(state) {
        val fromType = body.str("fromType")?.toIntOrNull() ?: 1
        val shopList = body.get("shopList").arr()
        val wanted = shopList.flatMap { s -> s.get("skuList").arr().map {
            Triple(it.str("skuId")?.toIntOrNull() ?: invalid("skuId 无效"), it.str("num")?.toIntOrNull() ?: 1, null as Long?)
        } }
        val shopCoupons = shopList.filter { it.str("shopId") != null }.associate { it.str("shopId")!!.toLong() to it.str("userShopCouponId")?.toLongOrNull() }
        val address = body.str("userAddressId")?.toLongOrNull()?.let { address(user, it) }
        val co = checkout(user, wanted, shopCoupons, body.str("userPlatformCouponId")?.toLongOrNull(), fromType, null)
        mapOf(
            "addressInfo" to address?.let { a ->
                mapOf("addressId" to a.addressId.toString(), "name" to a.name, "tel" to a.mobile, "address" to a.address)
            },
            "allPieceNum" to co.parts.sumOf { p -> p.items.sumOf { it.third } },
            "handleTotal" to co.total,
            "total" to co.total.toLong(),
            "forPlatformCalculatePrice" to co.parts.sumOf { it.subTotal }.toLong(),
            "platformCouponNum" to co.platformNum,
            "platformCoupon" to couponJson(co.platform, co.platformDiscount),
            "cartShopPreOrder" to co.parts.map { p ->
                mapOf(
                    "shopId" to p.shop.shopId, "shopName" to p.shop.name, "shopImg" to p.shop.img,
                    "pieceNum" to p.items.sumOf { it.third }, "shipPrice" to 0, "subTotal" to p.subTotal.toString(),
                    "orderGoodsTotal" to p.goodsAmount.toLong(), "handleTotal" to p.subTotal, "shopCouponNum" to p.couponNum,
                    "shopCoupon" to couponJson(p.coupon, p.discount),
                    "cartGoodsList" to p.items.indices.map { i ->
                        val (g, s, n) = p.items[i]
                        mapOf(
                            "cartId" to s.skuId.toString(), "goodsId" to g.goodsId.toString(), "goodsName" to g.title,
                            "goodsType" to 1, "canShip" to 1, "skuId" to s.skuId.toString(), "skuName" to s.skuSpec,
                            "skuImg" to s.skuImg, "skuPrice" to p.prices[i].toLong(), "num" to n.toString(),
                            "skuStore" to s.quantity.toString()
                        )
                    }
                )
            }
        )
    }

    private fun createOrders(user: Long, body: JsonObject): Map<String, Any?> = synchronized(state) {
        val fromType = body.get("fromType")?.asInt ?: 1
        val fromId = body.get("fromId")?.takeIf { !it.isJsonNull }?.asLong
        val payChl = body.get("payChl")?.asInt ?: 2
        val address = address(user, body.str("addressId")?.toLongOrNull() ?: throw ApiError("APP_API_0402", "未选择收货地址"))
        val shops = body.get("orderGoodsList").arr()
        val wanted = shops.flatMap { s -> s.get("goodsVoList").arr().map {
            Triple(it.get("skuId").asInt, it.get("skuCount")?.takeIf { c -> !c.isJsonNull }?.asInt ?: 1, null as Long?)
        } }
        val shopCoupons = shops.associate { it.get("shopId").asLong to (it.get("userCouponId")?.takeIf { c -> !c.isJsonNull }?.asLong ?: 0L) }
        val remarks = shops.associate { it.get("shopId").asLong to (it.str("remark") ?: "") }
        val platformId = body.get("userCouponId")?.takeIf { !it.isJsonNull }?.asLong ?: 0L
        val groupon = if (fromType == 2) fromId?.let { id ->
            synchronized(Live.state) { Live.state.groupons.firstOrNull { it.grouponId == id } } ?: invalid("团购不存在")
        } else null
        if (groupon != null && (!open(groupon) || user in groupon.members)) refuse("该团购不可参加")
        val co = checkout(user, wanted, shopCoupons, platformId, fromType, groupon?.grouponId)
        co.parts.forEach { p -> p.items.forEach { (_, s, n) ->
            if (s.quantity < n) throw ApiError("APP_API_0504", "商品库存不足")
            if (s.limitNum > 0 && n > s.limitNum) refuse("超出限购数量")
        } }
        // the platform discount is shared among the shops by their amounts
        val afterShop = co.parts.sumOf { it.subTotal }
        var pfLeft = co.platformDiscount
        val time = now()
        val created = co.parts.mapIndexed { pi, p ->
            val pf = if (pi == co.parts.lastIndex) pfLeft else (co.platformDiscount.toLong() * p.subTotal / afterShop.coerceAtLeast(1)).toInt()
            pfLeft -= pf
            val orderId = nextId()
            val orderNo = "D" + stamp() + orderId
            val discount = p.discount + pf
            var discountLeft = discount
            val lines = p.items.mapIndexed { i, (g, s, n) ->
                val amount = p.prices[i] * n
                val share = if (i == p.items.lastIndex) discountLeft else (discount.toLong() * amount / p.goodsAmount.coerceAtLeast(1)).toInt()
                discountLeft -= share
                val childId = nextId()
                OrderLine(childId, orderNo + "-" + (i + 1), g.goodsId, s.skuId, n, p.prices[i], amount - share)
            }
            Order(orderId, orderNo, user, p.shop.shopId, lines, address.copy(), 0, pf, p.discount,
                co.platform?.first?.userCouponId, p.coupon?.first?.userCouponId, remarks[p.shop.shopId] ?: "",
                fromType, fromId, time, System.currentTimeMillis()).also { o ->
                o.payChl = payChl
                p.items.forEach { (_, s, n) -> s.quantity -= n }
                p.coupon?.first?.usedBy = orderId
                state.orders += o
            }
        }
        co.platform?.first?.usedBy = created.first().orderId
        groupon?.let { synchronized(Live.state) { it.members += user } }
        // what was bought leaves the cart
        val bought = created.flatMap { o -> o.lines.map { it.skuId } }.toSet()
        state.carts.removeAll { it.userId == user && it.skuId in bought }
        val pay = payment(created.map { it.orderId }, payChl)
        mapOf("orderId" to created.first().orderId, "orderNo" to created.first().orderNo, "payStr" to payStr(pay, created))
    }

    /**
     * Places an order of [skus] ((skuId, count)) for [user] to their default address, as checkout
     * does but without coupons, paid by [payChl]: for tests that begin after the purchase.
     */
    fun place(user: Long, vararg skus: Pair<Int, Int>, payChl: Int = 2): Order {
        val body = JsonObject().apply {
            addProperty("addressId", addressesOf(user).first().addressId.toString())
            addProperty("userCouponId", 0)
            addProperty("fromType", 1)
            addProperty("payChl", payChl)
            add("orderGoodsList", com.google.gson.JsonArray().apply {
                skus.groupBy { Catalog.sku(it.first).first.shopId }.forEach { (shopId, list) ->
                    add(JsonObject().apply {
                        addProperty("shopId", shopId)
                        addProperty("userCouponId", 0)
                        add("goodsVoList", com.google.gson.JsonArray().apply {
                            list.forEach { (skuId, n) ->
                                add(JsonObject().apply {
                                    addProperty("goodsId", Catalog.sku(skuId).first.goodsId)
                                    addProperty("skuId", skuId)
                                    addProperty("skuCount", n)
                                })
                            }
                        })
                    })
                }
            })
        }
        val id = createOrders(user, body)["orderId"] as Long
        return synchronized(state) { state.orders.first { it.orderId == id } }
    }

    private fun payment(orderIds: List<Long>, chl: Int): Payment =
        Payment("P" + stamp() + nextId(), orderIds, chl).also { state.payments += it }

    /** What the payment app is handed: WeChat's request as JSON, or an Alipay order string. */
    private fun payStr(p: Payment, orders: List<Order>): String {
        val amount = orders.sumOf { it.totalAmount }
        return if (p.chl == 1) {
            "app_id=stand-in&biz_content={\"out_trade_no\":\"${p.payNo}\",\"total_amount\":\"${"%.2f".format(amount / 100.0)}\"}&method=alipay.trade.app.pay&sign=unsigned"
        } else {
            // Here partnerid and sign are fixed texts, and prepayid is the stub's own payment
            // number. In WeChat's app payment, prepayid comes from WeChat's unified order and sign
            // is computed over the other fields with the merchant's key.
            Backend.gson.toJson(mapOf(
                "appid" to WECHAT_APP_ID, "partnerid" to "stand-in", "prepayid" to p.payNo, "noncestr" to p.payNo.takeLast(8),
                "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay", "sign" to "unsigned"
            ))
        }
    }

    /** An order of [user], closing it first when its time to pay has run out. */
    fun order(user: Long, orderId: Long): Order = synchronized(state) {
        val o = state.orders.firstOrNull { it.orderId == orderId && it.userId == user } ?: throw ApiError("APP_API_0502", "指定订单未找到")
        expire(o)
        o
    }

    private fun expire(o: Order) {
        if (o.status == 0 && System.currentTimeMillis() - o.createdAt > PAY_SECONDS * 1000) close(o)
    }

    private fun close(o: Order) {
        o.status = 8
        o.lines.forEach { l -> runCatching { Catalog.sku(l.skuId).second.quantity += l.count } }
        state.userCoupons.filter { it.usedBy == o.orderId }.forEach { it.usedBy = null }
        if (o.fromType == 2) o.fromId?.let { id -> synchronized(Live.state) { Live.state.groupons.firstOrNull { it.grouponId == id }?.members?.remove(o.userId) } }
    }

    /**
     * The payment service tells the server an order was paid (a test plays its part): every order
     * paid together with [orderId] moves to "to ship".
     */
    fun notifyPaid(orderId: Long) = synchronized(state) {
        val pay = state.payments.lastOrNull { orderId in it.orderIds } ?: throw ApiError("APP_API_0502", "指定订单未找到")
        pay.orderIds.map { id -> state.orders.first { it.orderId == id } }.forEach { o ->
            if (o.status != 0) throw ApiError("APP_API_0503", "订单非可支付状态")
            o.status = 1
            o.payChl = pay.chl
            o.paytime = now()
            o.lines.forEach { l -> runCatching { Catalog.goods(l.goodsId) }.getOrNull()?.let { it.salesMonthly += l.count; it.salesTotal += l.count } }
        }
    }

    /** The shop ships [skuIds] of an order (all of its goods when null): a package with its first route. */
    fun ship(orderId: Long, companyId: Int = 8, deliveryNo: String? = null, skuIds: List<Int>? = null): Delivery = synchronized(state) {
        val o = state.orders.first { it.orderId == orderId }
        if (o.status != 1 && o.status != 2) refuse("订单不可发货")
        val id = nextId()
        val d = Delivery(id, 1, orderId, companyId, deliveryNo ?: "SF" + (1000000000L + id), skuIds ?: o.lines.map { it.skuId })
        val from = regions[Catalog.shop(o.shopId).area]?.get(1) ?: ""
        d.routes.add(0, DeliveryRoute(1, 3, "快件已被揽收", from, from + "营业点", now()))
        state.deliveries += d
        o.status = 2
        o.sendTime = o.sendTime ?: now()
        d
    }

    /** The carrier reports a new step of a package or return. */
    fun addRoute(deliveryId: Long, status: Int, remark: String, city: String = "") = synchronized(state) {
        val d = state.deliveries.first { it.deliveryId == deliveryId }
        d.routes.add(0, DeliveryRoute(d.routes.size + 1, status, remark, city, city, now()))
    }

    private fun packages(o: Order) = state.deliveries.filter { it.type == 1 && it.refId == o.orderId }

    private fun routeJson(r: DeliveryRoute) = mapOf(
        "city" to r.city, "cityNext" to null, "createtime" to r.createtime, "idVal" to r.idVal, "phone" to null,
        "remark" to r.remark, "station" to r.station, "stationNext" to null, "status" to r.status,
        "statusCN" to (routeStatus[r.status] ?: "")
    )

    private fun deliveryJson(d: Delivery?, o: Order?): Map<String, Any?> {
        val from = o?.let { regions[Catalog.shop(it.shopId).area] }
        val to = o?.let { regions[it.receiver.areaId] }
        val last = d?.routes?.firstOrNull()
        return mapOf(
            "idVal" to (d?.deliveryId ?: 0), "companyId" to (d?.companyId ?: 0), "companyName" to (d?.let { companies[it.companyId] } ?: ""),
            "deliveryNo" to (d?.deliveryNo ?: ""), "status" to (last?.status ?: 0), "statusCN" to (last?.let { routeStatus[it.status] } ?: ""),
            "cityFromId" to (o?.let { Catalog.shop(it.shopId).area } ?: 0), "cityFromName" to (from?.get(1) ?: ""),
            "cityToId" to (o?.receiver?.areaId ?: 0), "cityToName" to (to?.get(1) ?: ""),
            "routeLastRemark" to (last?.remark ?: ""), "routeLastTime" to (last?.createtime ?: ""),
            "routes" to d?.routes?.map { routeJson(it) }
        )
    }

    private fun orderJson(o: Order, detail: Boolean): Map<String, Any?> {
        val shop = Catalog.shop(o.shopId)
        val region = regions[o.receiver.areaId]
        val lastRoute = packages(o).flatMap { it.routes }.maxByOrNull { it.createtime + it.idVal.toString().padStart(4, '0') }
        val remain = if (o.status == 0) (PAY_SECONDS - (System.currentTimeMillis() - o.createdAt) / 1000).coerceAtLeast(0) else 0
        return mapOf(
            "orderId" to o.orderId, "orderNo" to o.orderNo, "status" to o.status, "shopId" to o.shopId,
            "shopTitle" to shop.name, "shopImg" to shop.img, "totalAmount" to o.totalAmount.toLong(),
            "deliveryAmount" to o.deliveryAmount.toLong(), "pfDctAmount" to o.pfDct.toLong(), "shopDctAmount" to o.shopDct.toLong(),
            "expireSeconds" to remain, "ordertime" to o.ordertime, "paytime" to o.paytime, "sendTime" to o.sendTime,
            "confirmTime" to o.confirmTime, "packageCount" to packages(o).size,
            (if (detail) "payChl" else "peyChl") to (if (o.paytime != null) o.payChl else null),
            "remark" to o.remark, "userPfCouponId" to o.userPfCouponId, "userShopCouponId" to o.userShopCouponId,
            "confirmDesc" to (if (o.status == 2) "剩余10天将自动确认收货" else null),
            "receiver" to mapOf(
                "receId" to o.receiver.addressId, "name" to o.receiver.name, "mobile" to o.receiver.mobile,
                "province" to (region?.get(0) ?: ""), "city" to (region?.get(1) ?: ""), "area" to (region?.get(2) ?: ""),
                "areaId" to o.receiver.areaId, "detail" to o.receiver.address
            ),
            "lastRoute" to lastRoute?.let { routeJson(it) },
            "goodsList" to o.lines.map { l ->
                val (g, s) = Catalog.sku(l.skuId)
                mapOf(
                    "orderId" to l.orderId, "orderNo" to l.orderNo, "goodsId" to g.goodsId, "goodsTitle" to g.title,
                    "goodsImg" to g.coverImg, "skuId" to s.skuId, "skuSpec" to s.skuSpec, "skuImg" to s.skuImg,
                    "skuPrice" to l.price.toLong(), "skuCount" to l.count, "realPayPrice" to l.realPay,
                    "status" to l.refundStatus, "orderStatus" to o.status, "refundId" to l.refundId
                )
            }
        )
    }

    /** The order and line of a child order id (one goods line). */
    private fun line(user: Long, childId: Long): Pair<Order, OrderLine> {
        val o = state.orders.firstOrNull { it.userId == user && it.lines.any { l -> l.orderId == childId } }
            ?: throw ApiError("APP_API_0502", "指定订单未找到")
        return o to o.lines.first { it.orderId == childId }
    }

    /** Counts for the user's order summary ([OrderSummary]). */
    fun summary(user: Long) = synchronized(state) {
        val mine = state.orders.filter { it.userId == user }.onEach { expire(it) }
        mapOf(
            "unpay" to mine.count { it.status == 0 }, "paid" to mine.count { it.status == 1 },
            "sended" to mine.count { it.status == 2 }, "confirmed" to mine.count { it.status == 3 },
            "refunding" to state.refunds.count { it.userId == user && it.status == 1 }
        )
    }

    // ---------------------------------------------------------------- refunds

    private fun refund(user: Long, id: Long): Refund =
        state.refunds.firstOrNull { it.refundId == id && it.userId == user } ?: throw ApiError("APP_API_0901", "退款申请记录未找到")

    private fun historyAdd(r: Refund, type: Int, identity: Int, remark: String? = null, imgs: List<String>? = null, trackNo: String? = null) {
        r.history.add(0, RefundHistory(r.history.size + 1, type, identity, remark, imgs, trackNo, now()))
        r.updatetime = now()
    }

    private fun refundJson(r: Refund): Map<String, Any?> {
        val shop = Catalog.shop(r.order.shopId)
        val (g, s) = Catalog.sku(r.line.skuId)
        return mapOf(
            "refundId" to r.refundId, "refundNo" to r.refundNo, "status" to r.status, "type" to r.type, "reason" to r.reason,
            "amount" to r.amount, "payAmount" to r.line.realPay, "remark" to r.remark, "imgs" to r.imgs,
            "deliveryNo" to r.returnDelivery?.deliveryNo, "createtime" to r.createtime, "updatetime" to r.updatetime,
            "shopId" to shop.shopId, "shopTitle" to shop.name, "shopImg" to shop.img, "goodsTitle" to g.title,
            "skuId" to s.skuId, "skuSpec" to s.skuSpec, "skuImg" to s.skuImg, "skuCount" to r.line.count,
            "history" to r.history.map { h ->
                mapOf(
                    "historyId" to h.historyId, "type" to h.type, "typeCN" to (historyTypesByKind[h.type]?.get(r.type - 1) ?: historyTypes[h.type] ?: ""), "identity" to h.identity,
                    "remark" to h.remark, "imgs" to h.imgs, "trackNo" to h.trackNo,
                    "portraitImg" to (if (h.identity == 1) Accounts.user(r.userId).img else shop.img), "createtime" to h.createtime
                )
            }
        )
    }

    /** A refund of one goods line ([ApplyRefundActivity]'s body: orderId = the line's child order id). */
    fun applyRefund(user: Long, b: JsonObject): Refund = synchronized(state) {
        val (o, l) = line(user, b.get("orderId")?.asLong ?: 0)
        if (o.status !in 1..4) refuse("订单不可申请售后")
        if (l.refundStatus == 1 || l.refundStatus == 2) refuse("该商品已在售后中")
        val type = b.get("type")?.asInt ?: 0
        val reason = b.get("reason")?.takeIf { !it.isJsonNull }?.asInt ?: 0
        val amount = b.get("amount")?.takeIf { !it.isJsonNull }?.asInt ?: -1
        if (type !in 1..2) invalid("退款类型无效")
        if (reason !in 1..10) invalid("未选择退款原因")
        if (amount !in 1..l.realPay) invalid("退款金额无效")
        val id = nextId()
        val imgs = b.get("imgs").let { if (it != null && it.isJsonArray) it.asJsonArray.map { i -> i.asString } else emptyList() }
        imgs.forEach { Common.requireUploaded(it) }
        val r = Refund(id, "R" + stamp() + id, user, o, l, type, reason, amount, b.str("remark") ?: "", imgs, now())
        historyAdd(r, 201, 1, r.remark, imgs)
        state.refunds += r
        l.refundId = id
        l.refundStatus = 1
        r
    }

    /** The buyer asks for a refund of one goods line of [order] (for tests that begin there). */
    fun refundFor(order: Order, type: Int = 1, amount: Int = order.lines.first().realPay, reason: Int = 1): Refund =
        applyRefund(order.userId, JsonObject().apply {
            addProperty("orderId", order.lines.first().orderId); addProperty("type", type)
            addProperty("reason", reason); addProperty("amount", amount)
        })

    /** The shop answers a refund (a test plays its part): agree or refuse. */
    fun answerRefund(refundId: Long, agree: Boolean, remark: String? = null) = synchronized(state) {
        val r = state.refunds.first { it.refundId == refundId }
        if (r.status != 1) throw ApiError("APP_API_0903", "状态已更改")
        when {
            !agree -> historyAdd(r, 301, 2, remark)
            r.type == 2 -> historyAdd(r, 302, 2, remark)
            else -> { historyAdd(r, 302, 2, remark); refunded(r) }
        }
    }

    /** The shop has the returned goods back: the money goes back. */
    fun receiveReturn(refundId: Long) = synchronized(state) {
        val r = state.refunds.first { it.refundId == refundId }
        historyAdd(r, 304, 2)
        refunded(r)
    }

    private fun refunded(r: Refund) {
        historyAdd(r, 404, 3)
        r.status = 2
        r.line.refundStatus = 2
        if (r.order.lines.all { it.refundStatus == 2 }) r.order.status = 8
    }

    // ---------------------------------------------------------------- routes

    fun register() {
        // addresses
        Backend.route("GET", "/my/addresses", auth = true) { c ->
            val minId = c.queryLong("minId") ?: 0
            addressesOf(c.user()).filter { it.addressId > minId }.take(c.queryInt("len") ?: 20).map { addressJson(it) }
        }
        Backend.route("PUT", "/my/addresses/add", auth = true) { c ->
            synchronized(state) {
                if (state.addresses.count { it.userId == c.user() } >= ADDRESS_LIMIT) throw ApiError("APP_API_0401", "用户收货地址数量已达最大值")
                val a = Address(state.nextAddressId, c.user(), isDefault = c.body().get("isDefault")?.asBoolean ?: false)
                fillAddress(a, c.body())
                state.nextAddressId++
                state.addresses += a
                settleDefault(c.user(), a)
                addressJson(a)
            }
        }
        Backend.route("POST", "/my/addresses/edit/{addressId}", auth = true) { c ->
            synchronized(state) {
                val a = address(c.user(), c.pathLong("addressId"))
                val copy = a.copy()
                fillAddress(copy, c.body())
                a.name = copy.name; a.mobile = copy.mobile; a.address = copy.address; a.areaId = copy.areaId
                a.isDefault = c.body().get("isDefault")?.asBoolean ?: a.isDefault
                settleDefault(c.user(), a)
                addressJson(a)
            }
        }
        Backend.route("DELETE", "/my/addresses/del/{addressId}", auth = true) { c ->
            synchronized(state) {
                state.addresses.remove(address(c.user(), c.pathLong("addressId")))
                settleDefault(c.user(), null)
                true
            }
        }

        // cart
        Backend.route("GET", "/cart/index", auth = true) { c ->
            synchronized(state) {
                val (ok, gone) = cartOf(c.user()).sortedByDescending { it.updated }.partition { valid(it) }
                mapOf(
                    "cartShopList" to ok.groupBy { Catalog.sku(it.skuId).first.shopId }.map { (shopId, lines) ->
                        val shop = Catalog.shop(shopId)
                        mapOf("shopId" to shopId, "shopName" to shop.name, "shopImg" to shop.img,
                            "updateTime" to lines.first().createTime, "cartGoodsList" to lines.map { cartGood(it) })
                    },
                    "invalidList" to gone.map { l ->
                        runCatching { cartGood(l) }.getOrElse {
                            mapOf("goodsId" to 0, "goodsName" to "", "skuId" to l.skuId, "skuName" to "", "skuImg" to "",
                                "skuPrice" to 0, "skuStore" to 0, "num" to l.num, "acId" to l.acId, "createTime" to l.createTime)
                        }
                    }
                )
            }
        }
        Backend.route("PUT", "/cart/add", auth = true) { c ->
            val b = c.body()
            val skuId = b.get("skuId")?.takeIf { !it.isJsonNull }?.asInt ?: invalid("未选择规格")
            val num = b.get("num")?.takeIf { !it.isJsonNull }?.asInt ?: invalid("购买数量无效")
            val (g, s) = Catalog.sku(skuId)
            if (num < 1) invalid("购买数量无效")
            if (g.status != 1 || !g.canCart) refuse("该商品不可加入购物车")
            if (s.joinCardType == 1) refuse("该商品不可加入购物车")
            putInCart(c.user(), skuId, num)
            true
        }
        Backend.route("POST", "/cart/edit", auth = true) { c ->
            val b = c.body()
            val skuId = b.get("skuId").asInt
            val num = b.get("num")?.takeIf { !it.isJsonNull }?.asInt ?: invalid("购买数量无效")
            val toSkuId = b.get("toSkuId")?.takeIf { !it.isJsonNull }?.asInt
            synchronized(state) {
                val line = state.carts.firstOrNull { it.userId == c.user() && it.skuId == skuId }
                    ?: invalid("购物车中没有该商品")
                val target = if (toSkuId == null) line else {
                    // num is the new count of the chosen SKU, which may already have its own line
                    val (g, s) = Catalog.sku(toSkuId)
                    if (g.goodsId != Catalog.sku(skuId).first.goodsId) invalid("规格不属于该商品")
                    if (s.quantity <= 0) throw ApiError("APP_API_0504", "商品库存不足")
                    if (toSkuId == skuId) line.also { it.num = 0 } else {
                        state.carts.remove(line)
                        state.carts.firstOrNull { it.userId == c.user() && it.skuId == toSkuId }
                            ?: CartLine(c.user(), toSkuId, 0, s.activityId, now(), line.updated).also { state.carts += it }
                    }
                }
                val store = Catalog.sku(target.skuId).second.quantity
                val wantedNum = target.num + num
                if (wantedNum < 1) invalid("购买数量无效")
                target.num = if (store > 0) wantedNum.coerceAtMost(store) else wantedNum
                cartGood(target)
            }
        }
        Backend.route("POST", "/cart/del", auth = true) { c ->
            val ids = (c.body().str("skuIdStr") ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
            synchronized(state) { state.carts.removeAll { it.userId == c.user() && it.skuId in ids } }
            true
        }
        Backend.route("GET", "/cart/sku", auth = true) { c ->
            val g = Catalog.goods(c.queryLong("goodsId") ?: invalid("goodsId 无效"))
            mapOf(
                "goodsId" to g.goodsId, "goodsName" to g.title, "goodsImg" to g.coverImg, "lowestPrice" to g.priceLowest,
                "highestPrice" to g.priceHighest, "oldPrice" to (g.priceOld ?: 0), "allSkuStore" to g.skus.sumOf { it.quantity },
                "skuList" to g.skus.map { productSku(g, it) }
            )
        }
        Backend.route("POST", "/cart/settlement", auth = true) { c -> settlement(c.user(), c.body()) }

        // orders
        Backend.route("POST", "/order/create/order2", auth = true) { c -> createOrders(c.user(), c.body()) }
        Backend.route("GET", "/order/summary", auth = true) { c -> summary(c.user()) }
        Backend.route("GET", "/order/list2/{status}", auth = true) { c ->
            val wanted = when (c.path("status").toIntOrNull()) {
                0 -> null; 1 -> 0; 2 -> 1; 3 -> 2; 4 -> 3
                else -> invalid("订单状态无效")
            }
            val shopId = c.queryLong("shopId")
            synchronized(state) {
                state.orders.filter { it.userId == c.user() }.onEach { expire(it) }
                    .filter { (wanted == null || it.status == wanted) && (shopId == null || it.shopId == shopId) }
                    .sortedByDescending { it.orderId }.page(c.queryInt("start"), c.queryInt("len") ?: 20)
                    .map { orderJson(it, false) }
            }
        }
        Backend.route("GET", "/order/info2/{orderId}", auth = true) { c ->
            synchronized(state) { orderJson(order(c.user(), c.pathLong("orderId")), true) }
        }
        Backend.route("POST", "/order/pay2", auth = true) { c ->
            val chl = c.queryInt("payChl") ?: invalid("支付方式无效")
            if (chl != 1 && chl != 2) invalid("支付方式无效")
            synchronized(state) {
                val o = order(c.user(), c.queryLong("orderId") ?: 0)
                if (o.status != 0) throw ApiError("APP_API_0503", "订单非可支付状态")
                val pay = payment(listOf(o.orderId), chl)
                mapOf("orderId" to o.orderId, "orderNo" to o.orderNo, "payStr" to payStr(pay, listOf(o)))
            }
        }
        Backend.route("DELETE", "/order/close/{orderId}", auth = true) { c ->
            synchronized(state) {
                val o = order(c.user(), c.pathLong("orderId"))
                if (o.status != 0) refuse("订单不可取消")
                close(o)
                true
            }
        }
        Backend.route("POST", "/order/confirm/{orderId}", auth = true) { c ->
            synchronized(state) {
                val o = order(c.user(), c.pathLong("orderId"))
                if (o.status != 2) refuse("订单不可确认收货")
                o.status = 3
                o.confirmTime = now()
                true
            }
        }

        // deliveries
        Backend.route("GET", "/delivery/package/list", auth = true) { c ->
            synchronized(state) {
                val o = order(c.user(), c.query("orderId")?.toLongOrNull() ?: 0)
                packages(o).map { d ->
                    val last = d.routes.firstOrNull()
                    mapOf(
                        "deliveryId" to d.deliveryId.toString(), "deliveryNo" to d.deliveryNo, "companyName" to companies[d.companyId],
                        "status" to last?.status?.toString(), "statusCN" to last?.let { routeStatus[it.status] },
                        "goodsInfoList" to d.skuIds.map { Catalog.sku(it) }.map { (g, s) ->
                            mapOf("goodsId" to g.goodsId.toString(), "goodsImgs" to g.coverImg, "goodsTitle" to g.title,
                                "skuId" to s.skuId.toString(), "skuImg" to s.skuImg, "skuSpec" to s.skuSpec)
                        }
                    )
                }
            }
        }
        Backend.route("GET", "/delivery/info2", auth = true) { c ->
            val refId = c.queryLong("refId") ?: 0
            synchronized(state) {
                when (c.queryInt("type")) {
                    1 -> order(c.user(), refId).let { o -> deliveryJson(packages(o).lastOrNull(), o) }
                    2 -> refund(c.user(), refId).let { r -> deliveryJson(r.returnDelivery, null) }
                    3 -> state.deliveries.firstOrNull { it.deliveryId == refId && it.type == 1 }
                        ?.let { d -> deliveryJson(d, order(c.user(), d.refId)) } ?: invalid("物流信息不存在")
                    else -> invalid("type 无效")
                }
            }
        }

        // reviews
        Backend.route("GET", "/order/comment/info", auth = true) { c ->
            synchronized(state) {
                val o = order(c.user(), c.query("orderId")?.toLongOrNull() ?: 0)
                if (o.status != 3) throw ApiError("APP_API_0501", "订单非可评论状态")
                o.lines.filter { !it.reviewed }.map { l ->
                    val (g, s) = Catalog.sku(l.skuId)
                    mapOf(
                        "orderId" to l.orderId.toString(), "orderNo" to l.orderNo, "goodsId" to g.goodsId.toString(),
                        "goodsTitle" to g.title, "goodsImg" to g.coverImg, "skuId" to s.skuId.toString(), "skuSpec" to s.skuSpec,
                        "skuImg" to s.skuImg, "skuPrice" to l.price.toLong(), "skuCount" to l.count.toString(),
                        "goodsAmount" to (l.price * l.count).toLong(), "deliveryAmount" to o.deliveryAmount.toLong(),
                        "totalAmount" to l.realPay.toLong()
                    )
                }
            }
        }
        Backend.route("PUT", "/comment/add", auth = true) { c ->
            val b = c.body()
            synchronized(state) {
                val o = order(c.user(), b.str("orderId")?.toLongOrNull() ?: 0)
                if (o.status != 3) throw ApiError("APP_API_0501", "订单非可评论状态")
                val comments = b.get("commentList").arr()
                if (comments.isEmpty()) invalid("评价内容不能为空")
                comments.forEach { cm ->
                    val goodsId = cm.str("goodsId")?.toLongOrNull()
                    val l = o.lines.firstOrNull { it.goodsId == goodsId && !it.reviewed } ?: invalid("商品不在订单中")
                    fun score(k: String) = cm.get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
                    if (listOf("describeScore", "deliveryScore", "serviceScore").any { score(it) !in 1..5 })
                        invalid("请为商品打分")
                    val imgs = cm.get("imgs").let { if (it != null && it.isJsonArray) it.asJsonArray.map { i -> i.asString } else emptyList() }
                    imgs.forEach { Common.requireUploaded(it) }
                    l.reviewed = true
                    synchronized(StoreFront.state) {
                        StoreFront.state.reviews += Review(nextId(), l.goodsId, c.user(), l.skuId, score("star"), cm.str("text") ?: "", imgs,
                            now(), score("describeScore"), score("deliveryScore"), score("serviceScore"))
                    }
                }
                if (o.lines.all { it.reviewed }) o.status = 4
                true
            }
        }

        // refunds
        Backend.route("GET", "/order/refund/info", auth = true) { c ->
            synchronized(state) {
                val (o, l) = line(c.user(), c.queryLong("orderId") ?: 0)
                val (g, s) = Catalog.sku(l.skuId)
                mapOf(
                    "orderId" to l.orderId.toString(), "orderNo" to l.orderNo, "goodsId" to g.goodsId.toString(), "goodsTitle" to g.title,
                    "goodsImg" to g.coverImg, "goodsAmount" to (l.price * l.count).toString(), "skuId" to s.skuId.toString(),
                    "skuSpec" to s.skuSpec, "skuImg" to s.skuImg, "skuPrice" to l.price.toLong(), "skuCount" to l.count.toString(),
                    "deliveryAmount" to o.deliveryAmount.toLong(), "totalAmount" to l.realPay.toLong()
                )
            }
        }
        Backend.route("POST", "/refund/apply", auth = true) { c -> refundJson(applyRefund(c.user(), c.body())) }
        Backend.route("GET", "/refund/info", auth = true) { c ->
            synchronized(state) { refundJson(refund(c.user(), c.queryLong("refundId") ?: 0)) }
        }
        Backend.route("DELETE", "/refund/close2", auth = true) { c ->
            synchronized(state) {
                val r = state.refunds.firstOrNull { it.refundId == c.queryLong("refundId") && it.userId == c.user() && it.status == 1 }
                    ?: throw ApiError("APP_API_0903", "取消退款失败: 未找到记录或状态已更改")
                historyAdd(r, 203, 1)
                r.status = 4
                r.line.refundStatus = 0
                true
            }
        }
        Backend.route("PUT", "/refund/update/deliveryNo", auth = true) { c ->
            synchronized(state) {
                val r = refund(c.user(), c.queryLong("refundId") ?: 0)
                val no = c.query("deliveryNo")?.trim()
                val company = c.queryInt("deliveryCompanyId")
                if (no.isNullOrEmpty() || company !in companies) invalid("物流信息无效")
                if (r.status != 1 || r.type != 2 || r.history.none { it.type == 302 }) throw ApiError("APP_API_0902", "当前状态不能填写单号")
                val d = Delivery(nextId(), 2, r.refundId, company!!, no, listOf(r.line.skuId))
                d.routes.add(DeliveryRoute(1, 1, "买家已寄出退货", "", "", now()))
                state.deliveries += d
                r.returnDelivery = d
                historyAdd(r, 205, 1, trackNo = no)
                true
            }
        }
        Backend.route("POST", "/refund/judge2/", auth = true) { c ->
            synchronized(state) {
                val r = refund(c.user(), c.queryLong("refundId") ?: 0)
                if (r.status != 1 || r.history.firstOrNull()?.type != 301) throw ApiError("APP_API_0904", "该售后状态不允许申请平台介入")
                val imgs = c.query("imgs")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
                imgs?.forEach { Common.requireUploaded(it) }
                historyAdd(r, 206, 1, c.query("content"), imgs)
                true
            }
        }
        Backend.route("GET", "/refund/list", auth = true) { c ->
            val shopId = c.queryLong("shopId")
            synchronized(state) {
                state.refunds.filter { it.userId == c.user() && (shopId == null || it.order.shopId == shopId) }
                    .sortedByDescending { it.refundId }.page(c.queryInt("pn"), c.queryInt("ps") ?: 20)
                    .map { r -> refundJson(r) + ("payAmount" to r.line.realPay.toString()) }
            }
        }

        // coupons
        Backend.route("GET", "/coupon/list", auth = true) { c ->
            val type = c.queryInt("type") ?: 1
            synchronized(state) {
                state.coupons.values.filter { !expired(it) && it.left > 0 && (if (type == 2) it.roomId != null else it.roomId == null) }
                    .sortedBy { it.couponId }.page(c.queryInt("pn"), c.queryInt("len") ?: 10).map { couponItem(it) }
            }
        }
        Backend.route("POST", "/coupon/receive", auth = true) { c ->
            receiveCoupon(c.user(), c.queryInt("couponId") ?: invalid("couponId 无效"))
            true
        }
        Backend.route("GET", "/coupon/user/list", auth = true) { c ->
            val valid = (c.queryInt("type") ?: 1) == 1
            synchronized(state) {
                state.userCoupons.filter { it.userId == c.user() }.filter { uc ->
                    val ok = uc.usedBy == null && !expired(state.coupons.getValue(uc.couponId))
                    ok == valid
                }.map { userCouponItem(it, if (valid) 0 else 1) }
            }
        }
        Backend.route("POST", "/coupon/order/list1", auth = true) { c ->
            val b = c.body()
            val platform = b.get("type")?.asInt == 1
            synchronized(state) {
                val shops = b.get("shopVoList").arr()
                val lines = shops.flatMap { s ->
                    val shopId = s.get("shopId")?.takeIf { !it.isJsonNull }?.asLong ?: 0
                    s.get("goodsVoList").arr().map { gv ->
                        val (g, sku) = Catalog.sku(gv.get("skuId").asInt)
                        Triple(g.goodsId, if (shopId != 0L) shopId else g.shopId, sku.skuPrice * (gv.get("skuCount")?.takeIf { !it.isJsonNull }?.asInt ?: 1))
                    }
                }
                val shopIds = lines.map { it.second }.toSet()
                val mine = if (platform) walletFor(c.user(), null) else shopIds.flatMap { walletFor(c.user(), it) }
                mine.map { uc ->
                    val cp = state.coupons.getValue(uc.couponId)
                    userCouponItem(uc, if (usable(cp, lines)) 0 else 1)
                }
            }
        }

        // group-buys
        Backend.route("GET", "/groupon/list") { c ->
            synchronized(Live.state) {
                Live.state.groupons.filter { !it.ended }.sortedByDescending { it.grouponId }
                    .page(c.queryInt("pn"), c.queryInt("len") ?: 10).map { Live.discount(it) }
            }
        }
        Backend.route("GET", "/groupon/user/list", auth = true) { c ->
            synchronized(Live.state) {
                Live.state.groupons.filter { c.user() in it.members }.sortedByDescending { it.grouponId }.map { Live.discount(it) }
            }
        }
    }
}
