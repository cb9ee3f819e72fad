/*
 * Holds one row for a list adapter that shows several item types, taking the row's view type from
 * itemTag.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity

data class LookLogisticsModel(
    var itemTag: Int? = null,

    var index: Int = 0,
    var title: String? = null,

    var status: String? = null,
    var id: String? = null,
    var goodImg: String? = null,
    var goodTitle: String? = null,
    var isLast : Boolean? = null

) : MultiItemEntity {
    /**
     * A null itemTag becomes view type 0, so untagged rows share that type with rows tagged 0.
     */
    override val itemType: Int
        get() = itemTag ?: 0
}
