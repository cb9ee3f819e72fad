/* Part of the backend stand-in (see Backend.kt): the user's own page, profile, wallet, bills, withdrawals, blacklist, feedback and shop applications. */
package backend

import com.google.gson.JsonObject

/** A user's wallet: money in fen, grain, the transaction password (the MD5 the app sends), the bound Alipay account. */
data class Wallet(
    val userId: Long = 0, var money: Long = 0, var grain: Int = 0, var payPassword: String? = null, var alipay: String? = null
)

data class Bill(
    val idVal: Long = 0, val userId: Long = 0, val info: String = "", val money: Long = 0, val createTime: String = "",
    val type: Int = 0, val status: Int = 0
)

data class Withdrawal(val userId: Long = 0, val account: Int = 0, val amount: Long = 0)

/** The identity a user proved (name and ID card number), against which the transaction password's check runs. */
data class Identity(val userId: Long = 0, val name: String = "", val cardNo: String = "")

data class ShopApplication(val userId: Long = 0, val mobile: String = "", var status: Int = 0)

/** A recharge order of coins: unpaid until a payment says otherwise. */
data class CoinOrder(val orderId: Long = 0, val userId: Long = 0, val skuId: Int = 0, val count: Int = 0, val coins: Int = 0,
                     val price: Long = 0, val payChl: Int = 0, var paid: Boolean = false)

data class CoinSku(val skuId: Int = 0, val coins: Int = 0, val extra: Int = 0, val price: Long = 0, val img: String = "", val spec: String = "")

class MineState(seed: JsonObject) {
    val wallets: MutableMap<Long, Wallet> = seed.list("wallets", Wallet::class.java).associateBy { it.userId }.toMutableMap()
    val bills: MutableList<Bill> = seed.list("bills", Bill::class.java)
    val withdrawals = mutableListOf<Withdrawal>()
    val identities: Map<Long, Identity> = seed.list("identities", Identity::class.java).associateBy { it.userId }
    /** users who passed the SMS step, then the identity step, of setting a transaction password */
    val phoneVerified = HashSet<Long>()
    val identityVerified = HashSet<Long>()
    val shopApplications = mutableListOf<ShopApplication>()
    /** the coin SKUs (seed coinGoods, which Live's /goods/coins answers) */
    val coinSkus: List<CoinSku> = seed.getAsJsonObject("coinGoods")?.list("skuList", CoinSku::class.java) ?: mutableListOf()
    val coinOrders = mutableListOf<CoinOrder>()
    var nextBillId = (bills.maxOfOrNull { it.idVal } ?: 0) + 1
    var nextOrderId = 900001L
}

object Mine {
    val state: MineState get() = Backend.store.part("mine") { MineState(it) }

    fun wallet(userId: Long): Wallet = synchronized(state) { state.wallets.getOrPut(userId) { Wallet(userId) } }

    fun money(userId: Long): Long = wallet(userId).money

    /** The payment's server telling this one that a coin recharge was paid: the coins arrive. */
    fun notifyPaid(orderId: Long) = synchronized(state) {
        val o = state.coinOrders.first { it.orderId == orderId }
        if (!o.paid) {
            o.paid = true
            synchronized(Accounts.state) { Accounts.user(o.userId).coins += o.coins }
            state.bills += Bill(state.nextBillId++, o.userId, "充值禾禾币", o.price, now(), 3, 1)
        }
    }

    fun register() {
        Backend.route("GET", "/my/earnings", auth = true) { c ->
            val u = Accounts.user(c.user())
            val w = wallet(u.id)
            mapOf("coins" to u.coins, "grain" to w.grain, "money" to w.money, "isBindAlipay" to if (w.alipay != null) 1 else 0,
                "isBindWeChat" to if (u.wechatBindId != null) 1 else 0, "isSetTranPwd" to if (w.payPassword != null) 1 else 0)
        }
        Backend.route("GET", "/my/tran", auth = true) { c ->
            synchronized(state) {
                state.bills.filter { it.userId == c.user() }.sortedByDescending { it.idVal }.page(c.queryInt("pn"), c.queryInt("len") ?: 50)
            }
        }
        // one key per call: img (an uploaded path), gender (1/2) or nickname
        Backend.route("PUT", "/my/info/edit", auth = true) { c ->
            val u = Accounts.user(c.user())
            c.query("img")?.let { Common.requireUploaded(it); u.img = it }
            c.query("gender")?.let { g -> u.gender = g.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: invalid("性别无效") }
            c.query("nickname")?.let { n -> u.nickname = n.trim().takeIf { it.isNotEmpty() && it.length <= 20 } ?: invalid("昵称无效") }
            true
        }
        // an Alipay auth code stands for the Alipay account that signed in (Alipay's sign-in is not rebuilt)
        Backend.route("POST", "/my/info/bind/alipay", auth = true) { c ->
            val code = c.query("authCode")?.takeIf { it.isNotEmpty() } ?: invalid("授权码无效")
            wallet(c.user()).alipay = code
            true
        }
        // {account: 1 Alipay | 2 WeChat, amount (fen, at least 10000), pwd (MD5)}
        Backend.route("POST", "/live/pusher/account/withdraw", auth = true) { c ->
            val body = c.body()
            val u = Accounts.user(c.user())
            synchronized(state) {
                val w = wallet(u.id)
                val amount = body.get("amount")?.asDouble?.toLong() ?: invalid("金额无效")
                val account = body.get("account")?.asInt
                when {
                    w.payPassword == null -> refuse("请先设置交易密码")
                    w.payPassword != body.get("pwd")?.asString -> refuse("交易密码错误")
                    account == 1 && w.alipay == null -> refuse("请先绑定支付宝")
                    account == 2 && u.wechatBindId == null -> refuse("请先绑定微信")
                    account != 1 && account != 2 -> invalid("提现账户无效")
                    amount < 10000 -> refuse("提现金额不能小于¥100")
                    amount > w.money -> refuse("余额不足")
                }
                w.money -= amount
                state.withdrawals += Withdrawal(u.id, account!!, amount)
                state.bills += Bill(state.nextBillId++, u.id, if (account == 1) "提现到支付宝" else "提现到微信", -amount, now(), 2, 0)
            }
            true
        }
        Backend.route("POST", "/my/info/tran/password/sms/send", auth = true) { c ->
            val u = Accounts.user(c.user())
            if (c.query("phoneNo") != u.mobile) invalid("手机号与账号不符")
            val sent = Accounts.sendSms(u.mobile!!)
            mapOf("code" to "", "codeId" to sent.codeId, "expireSeconds" to 300, "codeLen" to sent.code.length)
        }
        // answers the name on file, masked, for the identity step
        Backend.route("POST", "/my/info/tran/password/sms/verify", auth = true) { c ->
            val u = Accounts.user(c.user())
            Accounts.checkSms(c.queryInt("codeId"), u.mobile, c.query("code"))
            val identity = state.identities[u.id] ?: refuse("请先完成实名认证")
            synchronized(state) { state.phoneVerified += u.id }
            identity.name.take(1) + "*".repeat(identity.name.length - 1)
        }
        Backend.route("POST", "/my/info/tran/password/auth/verify", auth = true) { c ->
            val id = c.user()
            val body = c.body()
            synchronized(state) {
                if (id !in state.phoneVerified) refuse("请先验证手机号")
                val identity = state.identities[id] ?: refuse("请先完成实名认证")
                if (body.get("name")?.asString != identity.name || !identity.cardNo.equals(body.get("cardNo")?.asString, true)) {
                    refuse("姓名与身份证号不符")
                }
                state.identityVerified += id
            }
            true
        }
        Backend.route("POST", "/my/info/tran/password/edit", auth = true) { c ->
            val id = c.user()
            val pwd = c.query("pwd")?.takeIf { Regex("^[0-9a-f]{32}$").matches(it) } ?: invalid("密码无效")
            synchronized(state) {
                if (id !in state.identityVerified) refuse("请先完成身份验证")
                wallet(id).payPassword = pwd
                state.phoneVerified -= id
                state.identityVerified -= id
            }
            true
        }
        Backend.route("GET", "/my/block/list", auth = true) { c ->
            synchronized(Accounts.state) {
                Accounts.state.blocks.filter { it.first == c.user() }.mapNotNull { Accounts.state.users[it.second] }
                    .page(c.queryInt("pn"), c.queryInt("ps") ?: 20)
                    .map { mapOf("userId" to it.id, "nickname" to it.nickname, "img" to (it.img ?: ""), "mutual" to 0, "firend" to false, "relationtime" to "") }
            }
        }
        Backend.route("POST", "/my/info/shop/apply", auth = true) { c ->
            val u = Accounts.user(c.user())
            val mobile = c.query("mobile")?.takeIf { Regex("^1\\d{10}$").matches(it) } ?: invalid("手机号格式错误")
            synchronized(state) {
                if (u.shopId != null) refuse("您已开通店铺")
                if (state.shopApplications.any { it.userId == u.id && it.status == 0 }) refuse("您已提交申请，请等待审核")
                state.shopApplications += ShopApplication(u.id, mobile)
            }
            true
        }
        // a coin recharge order; it stays unpaid until a payment succeeds (none does here by itself)
        Backend.route("POST", "/recharge/rechargeCoin", auth = true) { c ->
            val body = c.body()
            val sku = state.coinSkus.firstOrNull { it.skuId == body.get("skuId")?.asString?.toIntOrNull() }
                ?: throw ApiError("APP_API_0602", "SKU 不存在")
            val count = body.get("skuCount")?.asString?.toIntOrNull()?.takeIf { it > 0 } ?: invalid("数量无效")
            val payChl = body.get("payChl")?.asString?.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: invalid("支付方式无效")
            val order = synchronized(state) {
                CoinOrder(state.nextOrderId++, c.user(), sku.skuId, count, (sku.coins + sku.extra) * count, sku.price * count, payChl).also { state.coinOrders += it }
            }
            val orderNo = "RC${order.orderId}"
            // The payment strings here are fixed values. Alipay's app payment expects an order
            // string signed with the merchant's key and carrying the method field, and WeChat's
            // app payment expects a sign computed over these fields. This Alipay string has
            // neither field, and the WeChat sign is just the order number, so neither payment
            // service would accept them as real requests.
            val payStr = if (payChl == 1) "app_id=2021000000000000&out_trade_no=$orderNo&total_amount=${order.price / 100.0}"
            else Backend.gson.toJson(mapOf("appid" to "wx0000000000000000", "partnerid" to "1600000000", "prepayid" to "wx_prepay_$orderNo",
                "noncestr" to orderNo, "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay", "sign" to orderNo))
            mapOf("orderId" to order.orderId, "orderNo" to orderNo, "payStr" to payStr)
        }
    }
}
