package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Changing status also changes the view type the adapter picks for this row.
 */
data class OrderList(
    val name: String,
    val price: Double,
    var status: Int
) : MultiItemEntity {
    // The list item view type follows the order status.
    override val itemType: Int
        get() = status
}
