/* Part of the backend stand-in (see Backend.kt): customer-service accounts of shops. */
package backend

object Chat {
    /** The IM account that answers for [shopId]. */
    fun serviceImId(shopId: Long) = "service_$shopId"

    /** The IM group where [userId] talks with [shopId]'s customer service. */
    fun groupId(shopId: Long, userId: Long) = "shop_${shopId}_$userId"

    fun register() {
        Backend.route("GET", "/shop/customer/service/{shopId}", auth = true) { c ->
            val shop = Catalog.shop(c.pathLong("shopId"))
            mapOf("imId" to serviceImId(shop.shopId), "nickName" to "${shop.name}客服", "groupId" to groupId(shop.shopId, c.user()))
        }
        // The shop of a service group; only its own member (the user it was opened for) may ask.
        Backend.route("GET", "/shop/customer/group/{groupId}", auth = true) { c ->
            val match = Regex("^shop_(\\d+)_(\\d+)$").matchEntire(c.path("groupId"))
            if (match == null || match.groupValues[2].toLong() != c.user()) throw ApiError("APP_API_0701", "店铺不存在")
            Catalog.shopInfo(Catalog.shop(match.groupValues[1].toLong()))
        }
    }
}
