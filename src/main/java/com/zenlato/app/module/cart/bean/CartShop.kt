/*
 * Shop header row for the cart list, with itemType 0 by default. Equals and hashCode use shopId
 * only, so changing count, check or skuShortage leaves two headers equal.
 */
package com.zenlato.app.module.cart.bean

data class CartShop(
    override val shopId: Long,
    val shopName: String,
    val img: String,
    var count: Int,
    override var check: Boolean = false,
    override val itemType: Int = 0,
    override var isEdit: Boolean = false,
    var skuShortage: Boolean = false
) : ICartBean {
    override fun hashCode(): Int {
        return shopId.toInt()
    }

    override fun equals(other: Any?): Boolean {
        return other is CartShop && other.shopId == this.shopId
    }
}
