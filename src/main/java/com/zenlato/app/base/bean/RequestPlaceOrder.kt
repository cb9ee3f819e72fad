package com.zenlato.app.base.bean

/**
 * Single-goods order request, unlike EstablishOrderRequest's per-shop goods lists; fromType
 * defaults to 1.
 */
class RequestPlaceOrder {
    //地址id
    var addressId: Long? = null

    //优惠券id
    var userCouponId: Int? = null

    //商品id
    var goodsId: Long = 0

    //购买数量
    var skuCount: Int? = null

    //备注
    var remark: String? = null

    //skuId
    var skuId = 0

    //来源id
    var fromId: Long? = null

    //来源类型
    var fromType: Int = 1
}
