package com.zenlato.app.base.bean.order

/**
 * 待发货
 */
object DeliveryGreenStatus : DeliveryStatus(1, null)
