package com.zenlato.app.module.order.info.data

/**
 * 待支付
 */
object OrderWaitPayStatus : OrderStatus(0)
