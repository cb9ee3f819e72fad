package com.zenlato.app.module.order.info.data

/**
 * 售后关闭
 */
object RefundClosedStatus : OrderStatus(0)
