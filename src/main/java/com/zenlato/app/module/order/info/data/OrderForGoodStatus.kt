package com.zenlato.app.module.order.info.data

/**
 * 待收货
 */
object OrderForGoodStatus : OrderStatus(2)
