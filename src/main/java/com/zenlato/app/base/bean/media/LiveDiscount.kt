/*
 * Holds one discount deal as read-only fields: the goods, group details with its member list, the
 * room and the SKU. MultiItemEntity lets a multi-type list choose its row by item type.
 */
package com.zenlato.app.base.bean.media

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zenlato.app.base.bean.store.ProductSku

data class LiveDiscount(
    val goods: Good,
    val grouponId: Long,
    val grouponInfo: GrouponInfo,
    val grouponUserInfos: List<GrouponUser>,
    val room: Room,
    val sku: ProductSku
) : MultiItemEntity {
    /**
     * Always 2, unlike LiveExplainGood's 1, so a list can tell the two kinds of row apart.
     */
    override val itemType: Int get() {
        return 2
    }

    data class Good(
        val goodsId: Long,
        val img: String,
        val name: String
    )

    data class GrouponInfo(
        val maxCount: Int,
        val price: Int,
        val userCount: Int
    )

    data class GrouponUser(
        val userId: Long,
        val userImg: String,
        val userName: String
    )

    data class Room(
        val roomId: Long,
        val roomImg: String,
        val roomTitle: String
    )
}
