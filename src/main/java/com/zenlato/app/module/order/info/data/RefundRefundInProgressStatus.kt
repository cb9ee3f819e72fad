package com.zenlato.app.module.order.info.data

/**
 * 退款中
 */
object RefundRefundInProgressStatus : OrderStatus(1)
