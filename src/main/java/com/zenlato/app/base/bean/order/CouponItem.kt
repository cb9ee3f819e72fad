/*
 * Holds one coupon row for a multi-type list: the goods it applies to, an optional live room and
 * the coupon's own terms. The itemType field picks the row layout. Money fields are integers in
 * fen, so 435000 means 4350.00.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * CouponItem itself is not Serializable; only the nested CouponVo is, so only that part can go
 * through Java serialization. couponRoomVo may be null, so readers must check it first.
 */
data class CouponItem(
    val couponGoodsVo: CouponGoodVo,
    val couponRoomVo: CouponRoomVo?,
    val couponVo: CouponVo,
    override var itemType: Int,
): MultiItemEntity {

    /**
     * "couponAfterPrice":孵化间商品优惠券价格，单位为分，传435000表示4350.00
     *             "goodsId":商品id
     *             "goodsImg":孵化间商品图片URL
     *             "goodsName":孵化间商品名称
     *             "shopId":商店id
     *             "shopName":商店名称
     */
    data class CouponGoodVo(
        val couponAfterPrice: Int,
        val goodsId: Long,
        val goodsImg: String,
        val goodsName: String,
        val shopId: Long,
        val shopName: String?
    )

    /**
     *             "heat":孵化间开播热度
     *             "roomId":孵化间ID
     *             "roomImg":孵化间房间图片
     *             "roomTitle":孵化间标题
     *             "userId":评论带出用户id
     */
    data class CouponRoomVo(
        val heat: Int,
        val roomId: Long,
        val roomImg: String,
        val roomTitle: String,
        val userId: Int
    )

    /**
     * status is the only var here, so a coupon can be marked invalid (1) in place. Reading
     * limitAmount as the threshold, amount 500 with limitAmount 10000 takes 5.00 off orders of
     * 100.00 or more.
     */
    data class CouponVo(
        /**
         * 金额（单位:分）
         */
        val amount: Int,
        val couponId: Int,
        val descriptions: String,
        val endTime: String,
        /**
         * 获取类型（0:手动，1：开启评论，2：开启点赞，3：双开）
         */
        val gotType: Int,
        /**
         *  满减（单位:分，0:立减)
         */
        val limitAmount: Int,
        /**
         * 优惠券状态（0:正常、1失效）
         */
        var status: Int,
        /**
         * 优惠券类型（1:视频直播,2:商品,3:通用）
         */
        val useType: Int
    ): Serializable
}
