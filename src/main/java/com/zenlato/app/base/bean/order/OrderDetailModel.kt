package com.zenlato.app.base.bean.order

import java.io.Serializable

/**
 * 订单详情
 */
data class OrderDetailModel(
        var confirmTime: String? = null, // 收货时间
        var deliveryAmount: Long? = null, // 当前运费金额
        var expireSeconds: Long? = null, // 订单超时时间
        var goodsList: List<Goods>? = null, // 订单商品
        var lastRoute: LastRoute? = null, // 最后的物流信息
        var orderId: Long? = null, // 订单id
        var orderNo: String? = null, // 订单号
        var ordertime: String? = null, // 下单时间
        var packageCount: Int? = null, // 包裹数量
        var payChl: Int? = null, // 支付方式
        var paytime: String? = null, // 支付时间
        var pfDctAmount: Long? = null, // 平台优惠金额
        var receiver: Receiver? = null, // 收件人信息
        var remark: String? = null, // 备注
        var sendTime: String? = null, // 发货时间
        var shopDctAmount: Long? = null, // 店铺优惠金额
        var shopId: Long? = null, // 店铺id
        var shopImg: String? = null, // 店铺图片
        var shopTitle: String? = null, // 店铺名称
        var status: Int? = null, // 订单状态
        var totalAmount: Long? = null,
        var userPfCouponId: Int? = null, // 平台卡券id
        var userShopCouponId: Int? = null,
        var confirmDesc: String? = null
) : Serializable {
    /**
     * 收货信息
     */
    data class Receiver(
            var area: String? = null,
            var areaId: Int? = null, // 区域id
            var city: String? = null,
            var detail: String? = null, // 地址
            var mobile: String? = null, // 手机
            var name: String? = null, // 姓名
            var province: String? = null, // 省份
            var receId: Int? = null
    ) : Serializable

    /**
     * 商品信息
     */
    data class Goods(
            var goodsId: Long? = null, // 商品id
            var goodsImg: String? = null, // 商品图片
            var goodsTitle: String? = null, // 商品标题
            var orderId: Long? = null,
            var orderNo: String? = null,
            var realPayPrice: Long? = null, // 商品实际支付金额
            var skuCount: Int? = null, // 购买数量
            var skuId: Int? = null, // skuid
            var skuImg: String? = null, // sku图片
            var skuPrice: Long? = null, // sku售价
            var skuSpec: String? = null, // sku描述
            var status: Int? = null, // 评价状态
            var orderStatus: Int? = null, // 订单状态
            var refundId: Long? = null
    ) : Serializable

    /**
     * 最后的物流信息
     */
    data class LastRoute(
            var city: String? = null, // city
            var cityNext: String? = null,
            var createtime: String? = null,
            var idVal: Int? = null,
            var phone: String? = null,
            var remark: String? = null,
            var station: String? = null, // 站名
            var stationNext: String? = null, // 目的站
            var status: Int? = null
    ) : Serializable
}
