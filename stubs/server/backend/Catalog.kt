/* Part of the backend stand-in (see Backend.kt): shops, goods and their SKUs, and the store home. */
package backend

import com.google.gson.JsonObject

data class Shop(
    val shopId: Long = 0, val userId: Long = 0, val name: String = "", val img: String = "", val status: Int = 1,
    val address: String = "", val area: Int = 0, val businessLicenseImg: String = "",
    val describeScore: Int = 5, val deliveryScore: Int = 5, val serviceScore: Int = 5,
    /** the shop's trade; 3 (clothing) opens as a clothing store from the owner's profile */
    val classifyId: Long? = null
)

data class Sku(
    val skuId: Int = 0, val skuSpec: String = "", val skuPrice: Int = 0, var quantity: Int = 0, val skuImg: String = "",
    val weight: Int = 0, val limitNum: Int = 0, val joinCardType: Int = 0, val couponUseType: Int = 3, val activityId: Int = 0
)

data class Goods(
    val goodsId: Long = 0, val shopId: Long = 0, val title: String = "", val coverImg: String = "",
    val priceOld: Int? = null, var salesMonthly: Int = 0, var salesTotal: Int = 0, val status: Int = 1,
    val canCart: Boolean = true, val canCoupon: Boolean = true, val cateId: Long = 0,
    val coverImgs: List<String> = emptyList(), val detailImgs: List<String> = emptyList(),
    val assure: List<String> = emptyList(), val skus: List<Sku> = emptyList()
) {
    val priceLowest get() = skus.minOfOrNull { it.skuPrice } ?: 0
    val priceHighest get() = skus.maxOfOrNull { it.skuPrice } ?: 0
}

class CatalogState(seed: JsonObject) {
    val shops: Map<Long, Shop> = seed.list("shops", Shop::class.java).associateBy { it.shopId }
    val goods: Map<Long, Goods> = seed.list("goods", Goods::class.java).associateBy { it.goodsId }
}

object Catalog {
    val state: CatalogState get() = Backend.store.part("catalog") { CatalogState(it) }

    fun shop(id: Long): Shop = state.shops[id] ?: throw ApiError("APP_API_0701", "店铺不存在")
    fun goods(id: Long): Goods = state.goods[id] ?: throw ApiError("APP_API_0601", "商品不存在")
    fun sku(skuId: Int): Pair<Goods, Sku> = state.goods.values.firstNotNullOfOrNull { g -> g.skus.firstOrNull { it.skuId == skuId }?.let { g to it } }
        ?: throw ApiError("APP_API_0602", "SKU 不存在")

    fun shopInfo(s: Shop) = mapOf(
        "shopId" to s.shopId, "userId" to s.userId, "name" to s.name, "titleName" to s.name, "img" to s.img,
        "status" to s.status, "address" to s.address, "area" to s.area, "businessLicenseImg" to s.businessLicenseImg,
        "describeScore" to s.describeScore, "deliveryScore" to s.deliveryScore, "serviceScore" to s.serviceScore,
        "classifyId" to s.classifyId
    )

    /** A goods card of the store feed ([StoreHomeInfo.Good]) and of lists ([GoodInfo.Intro]) at once. */
    fun card(g: Goods) = mapOf(
        "goodsId" to g.goodsId, "title" to g.title, "coverImg" to g.coverImg, "priceLowest" to g.priceLowest,
        "priceHighest" to g.priceHighest, "priceOld" to g.priceOld, "salesMonthly" to g.salesMonthly,
        "salesTotal" to g.salesTotal, "status" to g.status, "canCart" to (if (g.canCart) 1 else 0),
        "canCoupon" to (if (g.canCoupon) 1 else 0),
        "activityId" to 0, "activityImg" to "", "idxGoodsId" to null, "position" to null,
        "shopId" to g.shopId, "shopTitle" to shop(g.shopId).name,
        "shop" to mapOf("shopId" to g.shopId, "title" to shop(g.shopId).name, "img" to shop(g.shopId).img)
    )

    fun register() {
        Backend.route("GET", "/index/info") { Backend.store.seed.getAsJsonArray("storeModules") }
        Backend.route("GET", "/goods/exposure") { c ->
            state.goods.values.filter { it.status == 1 && shop(it.shopId).status == 1 }.sortedByDescending { it.salesMonthly }
                .page(c.queryInt("pn"), c.queryInt("len") ?: 20).map { card(it) }
        }
    }
}
