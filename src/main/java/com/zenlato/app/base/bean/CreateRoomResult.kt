/*
 * Immutable room-creation result that reuses EnterRoomResult's coupon, group and shop types; only
 * those three properties may be null.
 */
package com.zenlato.app.base.bean

data class CreateRoomResult(
    val couponInfo: EnterRoomResult.CouponInfo?,
    val goods: List<Good>,
    val groupInfo: EnterRoomResult.GroupInfo?,
    val likeCount: Int,
    val outUsers: List<Long>,
    val safetyTips: String,
    val shopInfo: EnterRoomResult.ShopInfo?,
    val shutupUsers: List<Long>
){
    /**
     * One goods entry; every field is non-null, with goodsId a Long and goodsPrice an Int.
     */
    data class Good(
        val goodsId: Long,
        val goodsPrice: Int,
        val img: String,
        val isExplain: Boolean,
        val liveOrderCount: Int,
        val reqExplainNum: Int,
        val sortNo: Int,
        val status: Int,
        val title: String
    )
}
