/*
 * Cart row for one SKU, used in a multi-type list through ICartBean. Its itemType separates valid
 * rows (1) from invalid ones (-1), getItemPrice gives the line total, and equality rests on skuId
 * alone.
 */
package com.zenlato.app.module.cart.bean

class CartBean(
    val activityId: Int,
    val goodsId: Long,
    val goodsName: String,
    val skuId: Long,
    val skuImg: String,
    val skuName: String,
    override val shopId: Long = -999999L,
    val shopName: String?,
    val createTime: String?,
    var num: Int?,
    val skuPrice: Int?,
    val skuStore: Int?,
    override var check: Boolean = false,//默认不勾选
    var lastItem: Boolean = false
) : ICartBean {
    var parent: ICartBean? = null

    // the default shopId marks an invalid item
    override val itemType: Int
        get() = if (shopId == -999999L) -1 else 1

    override var isEdit = false

    /**
     * Price times quantity in fen. For example, 1999 × 2 = 3998, which is 39.98 once divided by
     * 100 for display.
     */
    fun getItemPrice(): Int = (skuPrice ?: 0) * (num ?: 0)

    /**
     * Items are equal when skuId matches, whatever their num, check or price, so a lookup still
     * finds the SKU after its quantity or selection changes.
     */
    override fun equals(other: Any?): Boolean {
        return other is CartBean && other.skuId == this.skuId
    }

    override fun hashCode(): Int {
        // Truncates the Long skuId to Int. This stays consistent with equals, because equal skuIds
        // always give equal hashes.
        return skuId.toInt()
    }

    override fun toString(): String {
        return "CartBean(activityId=$activityId, goodsId=$goodsId, goodsName=$goodsName, skuId=$skuId, skuImg=$skuImg, skuName=$skuName, shopId=$shopId, shopName=$shopName, createTime=$createTime, num=$num, skuPrice=$skuPrice, skuStore=$skuStore, check=$check, lastItem=$lastItem)"
    }


}
