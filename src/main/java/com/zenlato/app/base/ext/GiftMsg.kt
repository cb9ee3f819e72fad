/*
 * Mutable gift record; giftName and giftIconMini must be assigned before they are read.
 */
package com.zenlato.app.base.ext

class GiftMsg {
    lateinit var giftName: String // 礼物名称
    var giftType: Int = 0 // 礼物类型
    var giftCount: Int = 0 // 礼物计数
    var giftId: Long = 0
    var actTime: Int = 0 // 一个礼物组的连送是否结束
    var giftIcon: String? = null // 礼物图片
    lateinit var giftIconMini: String
}
