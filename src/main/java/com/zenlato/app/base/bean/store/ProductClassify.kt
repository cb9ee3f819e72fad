/*
 * Models a nested category node usable as a multi-type list item.
 */
package com.zenlato.app.base.bean.store

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class ProductClassify(
    val id: Long,
    var level: Int, //0:主(大)分类的标签
    val parentId: Long,
    val name: String,
    val img: String? = null,
    var checked: Boolean = false,
    var child: List<ProductClassify>?
) : MultiItemEntity, Serializable {
    /**
     * Only a checked level-0 entry yields type 0, and a checked level-1 entry yields 1.
     */
    override val itemType: Int get() {
        return if (level == 0 && checked) 0 else 1
    }
}
