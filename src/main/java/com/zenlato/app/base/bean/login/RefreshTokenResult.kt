package com.zenlato.app.base.bean.login

/**
 * Token刷新返回的数据
 */
data class RefreshTokenResult(
    val access: String,
    val imExpireDay: Long,
    val imSign: String,
    val accessExpireHour: Long,
    val refresh: String,
    val refreshExpireDay: Long
)
