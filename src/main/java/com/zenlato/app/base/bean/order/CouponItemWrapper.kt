/*
 * Wraps a CouponItem with list grouping data, and carries its own itemType so the wrapper's layout
 * can differ from the coupon's.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CouponItemWrapper(
    val couponItem: CouponItem,
    /**
     * 每个组下面第一项显示有效和无效item的数量，其他随便
     */
    var itemCount: Int,
    /**
     * 是否是这个类型最后item(这个类型没有更多了)
     */
    var lastGroupItem: Boolean = false,
    override var itemType: Int
):MultiItemEntity
