package com.zenlato.app.base.bean.mine

/**
 * 礼物打赏结果
 */
data class GiftPresentResult(
    val actTime: Int,//	送这一组折扣礼物时间
    val currentExp: Int,//	本组礼物count和
    val fansBrandDesc: String,//	粉丝勋章描述
    val fansCurrentExp: Int,//	剩余多少铜币升级
    val fansGrade: Int,//	粉丝勋章等级
    val fansGradeImg: String,//	粉丝勋章img
    val fansTotalExp: Int,//	当前累计多少铜币 又送这些
    val giftIcon: String,//	礼物大图标
    val giftIconMini: String,//	礼物小图标
    val giftId: Int,//	礼物Id
    val giftName: String,//	礼物名称
    val giftType: Int,//	礼物类型  1贵族礼物 0 普通礼物
    val totalExp: Int,//	累计领取铜币
    val userGrade: Int,//	vip等级
    val userGradeImg: String,//	vip等级背景
    val leftCoins: Int//剩余铜币
)
