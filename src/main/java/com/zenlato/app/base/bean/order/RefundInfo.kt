/*
 * Carries one refund record with its history entries; each entry hands its own type value to the
 * list adapter as the item type, so a multi-type adapter can choose a layout per entry.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class RefundInfo(
        val amount: Int,
        val createtime: String,
        val deliveryNo: String?,
        val goodsTitle: String,
        val history: List<History>?,
        val imgs: List<String>?,
        val payAmount: Int,
        val reason: Int,
        val refundId: Int,
        val refundNo: String,
        val remark: String,
        val shopId: Int,
        val shopImg: String,
        val shopTitle: String,
        val skuCount: Int,
        val skuId: Int,
        val skuImg: String,
        val skuSpec: String,
        val status: Int,
        val type: Int,
        val updatetime: String
): Serializable {
    /**
     * Must stay Serializable, or serializing a RefundInfo whose history list holds entries would
     * fail.
     */
    data class History(
            val createtime: String,
            val historyId: Int,
            val identity: Int,
            val imgs: List<String>?,
            val portraitImg: String?,
            val remark: String?,
            val trackNo: String?,
            val type: Int,
            val typeCN: String
): MultiItemEntity, Serializable{
        /**
         * Passes type through unchanged, so an entry with type 2 gets item type 2.
         */
        override val itemType: Int
            get() = type
    }
}
