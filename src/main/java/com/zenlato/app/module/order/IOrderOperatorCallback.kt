/*
 * Lists the order actions an implementer must handle, from payment to leaving a comment.
 */
package com.zenlato.app.module.order

interface IOrderOperatorCallback {
    fun pay()
    fun platformJoin()
    fun cancelRefund()
    fun contactWithSeller()
    fun cancelOrder()
    fun checkRefundStatus()
    fun confirmReceipt()
    fun checkDeliveryInfo()
    fun commentOrder()
}
