/*
 * Holds one order as a tree of plain values: the order, its goods list, its latest route entry and
 * its receiver. Each is a Serializable data class whose properties are all nullable and default to
 * null, so an instance can be built with no arguments and any field may be absent.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

/**
 * Equality, hashCode, toString and copy come from the constructor properties. Since they are var,
 * changing one after storing the object in a hash set or map changes its hash. Java serialization
 * of an order also writes its nested objects, so the list held in goodsList must be a serializable
 * implementation.
 */
data class OrderListModel(
    var confirmTime: String? = null,
    var deliveryAmount: Long? = null,
    var expireSeconds : Long? = null,
    var goodsList: List<Goods>? = null,
    var lastRoute: LastRoute? = null,
    var orderId: Long? = null,
    var orderNo: String? = null,
    var ordertime: String? = null,
    var packageCount: Int? = null,
    var peyChl: Int? = null,
    var paytime: String? = null,
    var pfDctAmount: Long? = null,
    var receiver: Receiver? = null,
    var remark: String? = null,
    var sendTime: String? = null,
    var shopDctAmount: Long? = null,
    var shopId: Long? = null,
    var shopImg: String? = null,
    var shopTitle: String? = null,
    var status: Int? = null,
    var totalAmount: Long? = null,
    var userPfCouponId: Int? = null,
    var userShopCouponId: Int? = null
) : Serializable {

    /**
     * 商品列表
     */
    data class Goods(
        var goodsId: Int? = null,
        var goodsImg: String? = null,
        var goodsTitle: String? = null,
        var orderId: Long? = null,
        var orderNo: String? = null,
        var realPayPrice: Int? = null,
        var skuCount: Int? = null,
        var skuId: Int? = null,
        var skuImg: String? = null,
        var skuPrice: Long? = null,
        var skuSpec: String? = null,
        var status: Int? = null
    ) : Serializable

    /**
     * 最新一条物流信息
     */
    data class LastRoute(
        var city: String? = null,
        var cityNext: String? = null,
        var createtime: String? = null,
        var idVal: Int? = null,
        var phone: String? = null,
        var remark: String? = null,
        var station: String? = null,
        var stationNext: String? = null,
        var status: Int? = null
    ) : Serializable

    /**
     * 收货地址
     */
    data class Receiver(
        var area: String? = null,
        var areaId: Int? = null,
        var city: String? = null,
        var detail: String? = null,
        var mobile: String? = null,
        var name: String? = null,
        var province: String? = null,
        var receId: Int? = null
    ) : Serializable


}
