/*
 * Same fields as LiveExplainGood but with no item type. Here status is mutable and reqExplainNum
 * is not.
 */
package com.zenlato.app.base.bean.media

data class LiveExplainGood1(
    val goodsId: Long,
    val goodsPrice: Long,
    val img: String,
    var isExplain: Boolean,
    val liveOrderCount: Long,
    val reqExplainNum: Long,
    val sortNo: Int,
    var status: Int,
    val title: String
)
