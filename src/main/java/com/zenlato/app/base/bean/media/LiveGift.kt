/*
 * Describes a gift as a multi-type list item whose item type follows its mutable selected flag.
 */
package com.zenlato.app.base.bean.media

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LiveGift(
    val actTime: Int,
    val giftIcon: String,
    val giftIconMini: String,
    val id: Long,
    val name: String,
    val needCoin: Int,
    val type: Int,
    var pageIndex: Int = 0,
    var selected: Boolean = false,
) : MultiItemEntity {

    override val itemType: Int
        get() {
            // Selected gives type 1 and unselected gives 0, so the type changes whenever selected
            // is reassigned.
            return if (selected) 1 else 0
        }
}
