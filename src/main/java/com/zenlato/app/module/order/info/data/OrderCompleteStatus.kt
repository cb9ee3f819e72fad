package com.zenlato.app.module.order.info.data

/**
 * 交易完成
 */
object OrderCompleteStatus : OrderStatus(4)
