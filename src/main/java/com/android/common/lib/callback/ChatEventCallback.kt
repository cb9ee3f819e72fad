/*
 * Declares the chat actions a host can supply, such as viewing or sending orders, refunds, goods
 * and questions. Every method except sendGood has an empty default body, so an implementer has to
 * write only sendGood.
 */
package com.android.common.lib.callback

interface ChatEventCallback {

    fun checkOrder(){}

    fun checkOrderDetail(orderId: Long){}

    fun sendOrder(orderNo : String?,orderId: Long?,goodsCount: Int,skuImg: String?,goodsTitle: String?){}

    fun checkRefundOrderDetail(refundId: Int){}

    fun sendRefundOrder(refundNo : String,refundId: Int?,goodsCount : Int,skuImg: String?,goodsTitle: String?){}

    fun sendGood(id: Long, coverImage: String, title : String, type: Int)

    fun checkGoods(){}

    fun checkGoodDetail(goodId : Int){}

    fun sendProblem(question: String,leavingMessagePlaceholder : String){}
}
