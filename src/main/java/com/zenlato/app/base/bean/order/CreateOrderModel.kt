/*
 * Holds the order id, order number and payStr for a newly created order.
 */
package com.zenlato.app.base.bean.order

data class CreateOrderModel(
    var orderId: Long,
    var orderNo: String,
    var payStr: String
)
