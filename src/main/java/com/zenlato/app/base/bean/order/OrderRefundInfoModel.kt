package com.zenlato.app.base.bean.order

import java.io.Serializable

//退款信息实体
data class OrderRefundInfoModel(
    var deliveryAmount: Long? = null,
    var goodsAmount: String? = null,
    var goodsId: String? = null,
    var goodsImg: String? = null,
    var goodsTitle: String? = null,
    var orderId: String? = null,
    var orderNo: String? = null,
    var skuCount: String? = null,
    var skuId: String? = null,
    var skuImg: String? = null,
    var skuPrice: Long? = null,
    var skuSpec: String? = null,
    var totalAmount: Long? = null
) : Serializable {

}
