package com.zenlato.app.base.bean.mine

/**
 * Account flags are Int, not Boolean; isBindAlipay and isBindWeChat are var so a binding change
 * can update this object in place.
 */
data class UserAccountInfo(
    val coins: Int, // 合合币
    val grain: Int,
    val money: Int, // 余额
    var isBindAlipay: Int, // 是否绑定支付宝
    var isBindWeChat: Int, // 是否绑定微信
    val isSetTranPwd: Int // 是否设置交易密码
)
