/*
 * Holds the data returned on entering a live room, with nested data classes for the optional
 * coupon, temporary IM credentials, shop and group sections. Only the fan-brand, fan-grade and
 * user-grade fields are var, so they can be changed in place.
 */
package com.zenlato.app.base.bean

import com.zenlato.app.base.entity.LiveRoom

/**
 * As a data class, equals and hashCode cover every constructor field, the var ones included, so
 * changing a grade changes equality.
 */
data class EnterRoomResult(
    val couponInfo: CouponInfo?,
    var fansBrandDesc: String,
    var fansBrandImg: String,
    var fansGrade: Int,
    var fansGradeImg: String,
    val followCouponStatus: Int,
    val goods: List<CreateRoomResult.Good>?,
    val groupId: String,
    val groupInfo: GroupInfo?,
    val hots: Int,
    val img: String,
    val likeCount: Int,
    val liveId: Long,
    val pullUrl: String,
    val pusher: LiveRoom.Pusher,
    val roomId: Long,
    val safetyTips: String,
    val shopInfo: ShopInfo?,
    val title: String,
    val userCount: Int,
    var userGrade: Int,
    var userGradeImg: String,
    val tmpIm: TmpUser?
) {
    data class CouponInfo(
        val amount: Int,
        val couponId: Int,
        val descriptions: String,
        val downTime: Int,
        val endTime: String,
        val limitCount: Int,
        val limitMinPrce: Int,
        val receiveCount: Int,
        val startTime: String,
        val useType: Int
    )

    data class TmpUser(
        val imId: String,
        val imSign: String
    )

    data class ShopInfo(
        val shopId: Long,
        val shopImg: String,
        val shopName: String
    )

    /**
     * imgs can be null even when groupInfo is present.
     */
    data class GroupInfo(
        val id: Long,
        val imgs: List<String>?,
        val joinedNum: Int,
        val limitNum: Int,
        val price: Int,
        val status: Int,
        val title: String
    )
}
