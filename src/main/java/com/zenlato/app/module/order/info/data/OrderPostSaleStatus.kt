package com.zenlato.app.module.order.info.data

/**
 * 售后中
 */
object OrderPostSaleStatus : OrderStatus(5)
