/*
 * Holds one product row. isExplain and reqExplainNum are vars, so they can change after creation
 * without a copy.
 */
package com.zenlato.app.base.bean.media

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LiveExplainGood(
    val goodsId: Long,
    val goodsPrice: Long,
    val img: String,
    var isExplain: Boolean,
    val liveOrderCount: Long,
    var  reqExplainNum: Long,
    val sortNo: Int,
    val status: Int,
    val title: String
) : MultiItemEntity {

    /**
     * Always 1, the item type that marks these rows.
     */
    override val itemType: Int get() {
        return 1
    }
}
