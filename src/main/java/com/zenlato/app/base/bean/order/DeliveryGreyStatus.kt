package com.zenlato.app.base.bean.order

/**
 * 已发货
 */
object DeliveryGreyStatus : DeliveryStatus(2, null)
