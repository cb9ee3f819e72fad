package com.zenlato.app.module.order.info.data

/**
 * 售后成功
 */
object RefundSuccessStatus : OrderStatus(2)
