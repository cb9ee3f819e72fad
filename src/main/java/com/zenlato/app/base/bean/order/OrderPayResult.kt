/*
 * Carries an order's numeric id, order number and pay string, all read-only.
 */
package com.zenlato.app.base.bean.order

data class OrderPayResult(
    val orderId: Long,
    val orderNo: String,
    val payStr: String
)
