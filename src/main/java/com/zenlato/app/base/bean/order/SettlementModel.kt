/*
 * Holds a settlement: an optional address, per-shop pre-orders with their goods lines and optional
 * shop coupon, an optional platform coupon, and totals. Every type is a plain data class with only
 * generated equals, copy and toString.
 */
package com.zenlato.app.base.bean.order

/**
 * allPieceNum, handleTotal, platformCouponNum and total have no defaults, so every constructor
 * call must pass them; the rest default to null.
 */
data class SettlementModel(
    var addressInfo: AddressInfo? = null,
    val allPieceNum: Int,
    var cartShopPreOrder: List<CartShopPreOrder>? = null,
    val handleTotal: Int,
    var platformCoupon: PlatformCoupon? = null,
    val platformCouponNum: Int,
    var total: Long,
    var forPlatformCalculatePrice:Long? = null
) {
    data class AddressInfo(
        var address: String? =null,
        var addressId: String? =null,
        var name: String? = null,
        var tel: String? = null
    )

    /**
     * pieceNum, shipPrice and shopCouponNum are nullable but default to 0, so an omitted value
     * reads as 0 rather than null.
     */
    data class CartShopPreOrder(
        var cartGoodsList: List<CartGoods>? = null,
        val handleTotal: Int,
        var pieceNum: Int? = 0,
        var shipPrice: Int? = 0,
        var shopCoupon: ShopCoupon? = null,
        val shopCouponNum: Int? = 0,
        var shopId: Long? = null,
        var shopName: String? = null,
        var subTotal: String? = null,
        var shopImg:String? = null,
        var orderGoodsTotal: Long? = null
    ) {
        data class CartGoods(
            val canShip: Int,
            var cartId: String? = null,
            var goodsId: String? = null,
            var goodsName: String? = null,
            val goodsType: Int,
            var num: String? = null,
            var skuId: String? = null,
            var skuImg: String? = null,
            var skuName: String? = null,
            var skuPrice: Long? = null,
            var skuStore: String? = null
        )

        /**
         * Same fields as PlatformCoupon but a separate type, so instances of the two never compare
         * equal.
         */
        data class ShopCoupon(
            var couponId: String? =null,
            var couponPrice: Long? =null,
            var couponType: String? =null,
            var limitPrice: Long? =null,
            var remark: String? =null,
            var userCouponId: Long? = 0L
        )
    }

    data class PlatformCoupon(
        var couponId: String? =null,
        var couponPrice: Long? =null,
        var couponType: String? =null,
        var limitPrice: Long? =null,
        var remark: String? =null,
        var userCouponId: Long? = 0L
    )
}
