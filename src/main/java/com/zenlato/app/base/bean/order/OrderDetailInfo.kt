/*
 * Bundles one order's detail into a Serializable data class: the order record, goods, shop and sku
 * from OrderListInfo, plus an optional receiver and last delivery route. Each nested type declared
 * here is also Serializable, because Java serialization needs every non-transient field's type to
 * be.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

/**
 * Only lastRoute is reassignable here, and it and receiver may be null.
 */
data class OrderDetailInfo(
    val order: Order,
    val goods: OrderListInfo.Good,
    val shop: OrderListInfo.Shop,
    val sku: OrderListInfo.Sku,
    val receiver: Receiver?,
    var lastRoute: Delivery?
) : Serializable {
    /**
     * expireSeconds and status are var, so they can be updated in place without copying the order.
     */
    data class Order(
        val deliveryAmount: Int,
        var expireSeconds: Int,
        val orderId: Long,
        val orderNo: String,
        val refundStatus: Int,
        val ordertime: String?,
        val paytime: String?,
        val peyChl: Int,
        val remark: String?,
        var status: Int,
        val totalAmount: Int
    ) : Serializable

    data class Receiver(
        val area: String,
        val areaId: Long,
        val city: String,
        val detail: String,
        val mobile: String,
        val name: String,
        val province: String,
        val receId: Int
    ) : Serializable

    data class Delivery(
        val city: String,
        val cityNext: String,
        val createtime: String,
        val idVal: Int,
        val phone: String,
        val remark: String,
        val station: String,
        val stationNext: String,
        val status: Int
    ) : Serializable
}
