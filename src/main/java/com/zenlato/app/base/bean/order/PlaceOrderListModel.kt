/*
 * One row of a multi-type list: itemTag selects its view type, while the nullable fields carry
 * shop, goods, coupon and price data for that row.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PlaceOrderListModel(
    var itemTag: Int? = null,
    var shopImg: String? = null,
    var shopName: String? = null,
    var shopId: Long? = null,
    var orderGoodsTotal: Long? = null,
    var good: SettlementModel.CartShopPreOrder.CartGoods? = null,
    var pieceNum: Int? = 0,
    var shipPrice: Int? = 0,
    var subTotal: String? = null,
    var storeDiscount: String? = null,
    var shopCoupon: SettlementModel.CartShopPreOrder.ShopCoupon? = null,
    var count: Int = 0,
) : MultiItemEntity {
    /**
     * An unset or null itemTag yields view type 0.
     */
    override val itemType: Int get() {
        return itemTag ?: 0
    }
}
