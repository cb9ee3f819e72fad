/*
 * Maps integer status codes, read from the status field of the OrderStatus objects, to Chinese
 * labels, drawable ids and hint texts for the order screens. The two Int? extensions use when with
 * a fallback text, so they never return null. A lookup in any of the hash maps returns null for a
 * code the map lacks.
 */
package com.zenlato.app.module.order.info.data

import com.prinoza.hhw.android.R

/**
 * [OrderWaitPayStatus] 待支付
 * [OrderWaitDeliveryStatus] 待发货
 * [OrderForGoodStatus] 待收货
 * [OrderCommentStatus] 待评价
 * [OrderCompleteStatus] 已完成
 * [OrderClosedStatus] 已关闭
 * [OrderPostSaleStatus] 售后中
 */
val orderStatusStr = hashMapOf(
    OrderWaitPayStatus.status to "待支付",
    OrderWaitDeliveryStatus.status to "待发货",
    OrderForGoodStatus.status to "待收货",
    OrderCommentStatus.status to "待评价",
    OrderCompleteStatus.status to "交易完成",
    OrderClosedStatus.status to "交易关闭"
)

/**
 * The first matching branch wins; OrderWaitPayStatus has code 0, so 0.toOrderStatus() returns the
 * first label.
 */
fun Int?.toOrderStatus(): String = when(this) {
    OrderWaitPayStatus.status -> "未支付"
    OrderWaitDeliveryStatus.status -> "待发货"
    OrderForGoodStatus.status -> "待收货"
    OrderCommentStatus.status -> "待评价"
    OrderCompleteStatus.status -> "已评价"
    OrderClosedStatus.status -> "交易关闭"
    else -> "该状态暂未描述"
}

/**
 * Keyed by the literal codes 0 to 4 rather than by status objects.
 */
val refundStatusStr = hashMapOf(
    4 to "关闭售后",
    3 to "拒绝售后",
    2 to "售后成功",
    1 to "售后中",
    0 to "未售后",
)

/**
 * Branches are tried top to bottom; null and values other than 0, 1, 2 and 4 give the else text.
 */
fun Int?.toRefundStatus(): String = when(this) {
    // These three objects carry codes 2, 1 and 0, so an input of 0 reaches the third branch.
    RefundSuccessStatus.status -> "售后成功"
    RefundRefundInProgressStatus.status -> "售后中"
    RefundClosedStatus.status -> "退款"
    4 -> "关闭售后"
    else -> "未知"
}
/**
 * 订单状态
 */
internal val orderStatusDescMap = hashMapOf(
    OrderCompleteStatus.status to "已评价",
    OrderClosedStatus.status to "交易关闭",
    OrderPostSaleStatus.status to "退款/货",
    OrderWaitDeliveryStatus.status to "待发货",
    OrderCommentStatus.status to "已确认收货/待评价",
    OrderForGoodStatus.status to "待收货",
    OrderWaitPayStatus.status to "待支付",
)

val orderStatusResMap = hashMapOf(
    OrderCompleteStatus.status to R.drawable.order_complete,
    OrderClosedStatus.status to R.drawable.order_closed,
    OrderPostSaleStatus.status to R.drawable.order_refund,
    OrderWaitDeliveryStatus.status to R.drawable.send_the_goods,
    OrderCommentStatus.status to R.drawable.to_evaluate,
    OrderForGoodStatus.status to R.drawable.for_the_goods,
    OrderWaitPayStatus.status to R.drawable.to_be_paid,
)

/**
 * The wait-pay text holds a %s slot for the remaining pay time and must be formatted before
 * display.
 */
val orderStatusContentMap = hashMapOf(
    OrderCompleteStatus.status to "",
    OrderClosedStatus.status to "交易关闭",
    OrderPostSaleStatus.status to "商家5天内不处理，则自动退款",
    OrderWaitDeliveryStatus.status to "卖家正在努力发货哦",
    OrderCommentStatus.status to "快去评价吧，5天后自动评价",
    OrderForGoodStatus.status to "剩余10天将自动确认收货",
    OrderWaitPayStatus.status to "您的支付时间剩余 %s \n\t 超时将自动取消订单",
)
