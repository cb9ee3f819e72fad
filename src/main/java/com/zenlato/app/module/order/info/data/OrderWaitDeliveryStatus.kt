package com.zenlato.app.module.order.info.data

/**
 * 待发货
 */
object OrderWaitDeliveryStatus : OrderStatus(1)
