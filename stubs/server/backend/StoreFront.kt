/* Part of the backend stand-in (see Backend.kt): product pages, reviews, shops, categories and search. */
package backend

import com.google.gson.JsonObject

data class Category(val id: Long = 0, val level: Int = 0, val parentId: Long = 0, val name: String = "", val img: String = "")

data class Review(
    val commentId: Long = 0, val goodsId: Long = 0, val userId: Long = 0, val skuId: Int = 0, val star: Int = 5,
    val text: String = "", val imgs: List<String> = emptyList(), val createtime: String = "",
    val describeScore: Int = 5, val deliveryScore: Int = 5, val serviceScore: Int = 5
)

data class Banner(val imgType: Int = 1, val coverImg: String? = null, val videoUrl: String? = null, val stereoImg: String? = null)

class StoreFrontState(seed: JsonObject) {
    val categories: Map<Long, Category> = seed.list("categories", Category::class.java).associateBy { it.id }
    val reviews: MutableList<Review> = seed.list("goodsReviews", Review::class.java)
    /** goodsId -> the product page's banners, where the seed gives more than plain cover images. */
    val media: Map<Long, List<Banner>> = seed.getAsJsonObject("goodsMedia")?.entrySet()
        ?.associate { (k, v) -> k.toLong() to v.asJsonArray.map { Backend.gson.fromJson(it, Banner::class.java) } } ?: emptyMap()
}

object StoreFront {
    val state: StoreFrontState get() = Backend.store.part("storefront") { StoreFrontState(it) }

    /** Whether [cateId] is [ancestor] or lies below it in the category tree. */
    private fun inCategory(cateId: Long, ancestor: Long): Boolean {
        var id: Long? = cateId
        while (id != null && id != 0L) {
            if (id == ancestor) return true
            id = state.categories[id]?.parentId
        }
        return false
    }

    /** A review as the app reads it ([GoodInfo.Comment]). */
    fun comment(r: Review): Map<String, Any?> {
        val user = Accounts.user(r.userId)
        val sku = Catalog.goods(r.goodsId).skus.firstOrNull { it.skuId == r.skuId }
        return mapOf(
            "comment" to mapOf(
                "createtime" to r.createtime, "deliveryScore" to r.deliveryScore, "describeScore" to r.describeScore,
                "serviceScore" to r.serviceScore, "star" to r.star, "text" to r.text, "imgs" to r.imgs
            ),
            "sku" to mapOf("img" to (sku?.skuImg ?: ""), "skuId" to r.skuId, "spec" to (sku?.skuSpec ?: "")),
            "user" to mapOf("nickname" to user.nickname, "userId" to user.id, "userImg" to (user.img ?: ""))
        )
    }

    /** The reviews of a goods (the seed's and those written since on orders), newest first. */
    private fun reviewsOf(goodsId: Long): List<Review> =
        synchronized(state) { state.reviews.filter { it.goodsId == goodsId } }.sortedByDescending { it.createtime }

    /** The product page ([GoodInfo]). */
    fun goodInfo(g: Goods): Map<String, Any?> {
        val shop = Catalog.shop(g.shopId)
        val reviews = reviewsOf(g.goodsId)
        // ships from the shop's city (the seed's shops are all in Guangdong)
        val province = if (shop.area / 10000 == 44) "广东" else ""
        val city = shop.address.substringBefore("市", "")
        return mapOf(
            "assure" to g.assure,
            "assureList" to g.assure.mapIndexed { i, name -> mapOf("assureId" to i + 1, "name" to name, "img" to null, "remark" to null) },
            "city" to shop.area / 100 * 100,
            "commentCount" to reviews.size,
            "comments" to reviews.take(2).map { comment(it) },
            "coverImgs" to g.coverImgs,
            "deliveryTemplate" to mapOf(
                "area" to "$province $city", "areaId" to shop.area, "city" to city, "detail" to shop.address,
                "province" to province, "tempId" to g.shopId,
                "templateAreas" to listOf(mapOf(
                    "isSupport" to true, "province" to "全国", "provinceId" to 0, "startCount" to 1, "startPrice" to 0,
                    "stepCount" to 1, "stepPrice" to 0, "tempAreaId" to g.shopId
                ))
            ),
            "detailImgs" to g.detailImgs,
            "intro" to Catalog.card(g),
            "coverImg" to (state.media[g.goodsId] ?: g.coverImgs.map { Banner(1, it) })
        )
    }

    fun register() {
        Backend.route("GET", "/goods/sku/{goodsId}") { c -> Catalog.goods(c.pathLong("goodsId")).skus }
        Backend.route("GET", "/comment/{goodsId}") { c ->
            val goods = Catalog.goods(c.pathLong("goodsId"))
            reviewsOf(goods.goodsId).page(c.queryInt("page"), c.queryInt("len") ?: 10).map { comment(it) }
        }
        // the coupons of a goods are kept with the others (Orders)
        Backend.route("GET", "/coupon/goods/list") { c ->
            val goods = Catalog.goods(c.queryLong("goodsId") ?: invalid("goodsId 无效"))
            synchronized(Orders.state) { Orders.goodsCoupons(goods.goodsId, goods.shopId) }
        }
        Backend.route("GET", "/shop/{shopId}") { c -> Catalog.shopInfo(Catalog.shop(c.pathLong("shopId"))) }
        // startId is the page index the shop page counts up from 0.
        Backend.route("GET", "/shop/goods/{shopId}") { c ->
            val shop = Catalog.shop(c.pathLong("shopId"))
            Catalog.state.goods.values.filter { it.shopId == shop.shopId && it.status == 1 }.sortedBy { it.goodsId }
                .page(c.queryInt("startId"), c.queryInt("len") ?: 10).map { Catalog.card(it) }
        }
        // Goods by category (with its sub-categories), keyword and shop; closed shops' goods only in their own shop's list.
        Backend.route("GET", "/goods/list") { c ->
            val cateId = c.queryLong("cateId")
            val key = c.query("key")?.trim()
            val shopId = c.queryLong("shopId")
            Catalog.state.goods.values.asSequence()
                .filter { it.status == 1 }
                .filter { if (shopId != null) it.shopId == shopId else Catalog.shop(it.shopId).status == 1 }
                .filter { cateId == null || inCategory(it.cateId, cateId) }
                .filter { key.isNullOrEmpty() || it.title.contains(key, ignoreCase = true) }
                .sortedByDescending { it.salesMonthly }.toList()
                .page(c.queryInt("pn"), c.queryInt("len") ?: 10).map { Catalog.card(it) }
        }
        // last: the other /goods/xxx routes come first
        Backend.route("GET", "/goods/{goodsId}") { c -> goodInfo(Catalog.goods(c.pathLong("goodsId"))) }
    }
}
