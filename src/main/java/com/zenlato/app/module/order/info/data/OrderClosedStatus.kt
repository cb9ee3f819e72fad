package com.zenlato.app.module.order.info.data

/**
 * 交易关闭
 */
object OrderClosedStatus : OrderStatus(8)
