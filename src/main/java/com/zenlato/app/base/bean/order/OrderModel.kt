/*
 * Holds a flattened order row for a multi-type list, where every field is nullable and most values
 * are kept as text.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity

data class OrderModel(
    var itemTag: Int? = null,// list item view type
    var title: String? = null,
    var shopId: String? = null,
    public var orderStatus: Int? = null,
    public var shopImg: String? = null,
    public var goodsImg: String? = null,
    public var goodName: String? = null,
    public var goodId: String? = null,
    public var skuSpec: String? = null,
    public var skuPrice: String? = null,
    public var skuCount: String? = null,
    public var goodOrderId: Long? = null,
    var totalAmount: String? = null,
    public var orderId: Long? = null
) : MultiItemEntity {
    /**
     * An unset itemTag falls back to view type 0, so rows built without an itemTag all share that
     * view type.
     */
    override val itemType: Int get() {
        return itemTag ?: 0
    }
}
