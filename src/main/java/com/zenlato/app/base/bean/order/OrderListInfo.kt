/*
 * Holds one row of an order list: amounts, expiry seconds, order identity, order status and refund
 * status, with nested goods, shop and SKU records. The nested records are Serializable, but the
 * outer order is not.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class OrderListInfo(
    val deliveryAmount: Int,
    val expireSeconds: Int,
    val orderId: Long,
    val orderNo: String,
    var status: Int,
    val refundStatus: Int,
    val totalAmount: Int,
    val goods: Good,
    val shop: Shop,
    val sku: Sku
) : MultiItemEntity {
    data class Good(
        val goodsId: Long,
        val img: String,
        val name: String
    ) : Serializable

    data class Shop(
        val img: String,
        val title: String,
        val shopId: Long
    ) : Serializable

    data class Sku(
        val skuCount: Int,
        val skuId: Long,
        val skuImg: String,
        val skuPrice: Int,
        val skuSpec: String
    ) : Serializable

    /**
     * The row's view type is its status. Because status is a var, changing it also changes the
     * layout a multi-type adapter picks for this row.
     */
    override val itemType: Int get() {
        return status
    }
}
