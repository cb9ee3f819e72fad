package com.zenlato.app.base.bean.media

/**
 * 粉絲牌
 */
data class LiveFanBrand(
    val brandType: Int,
    val fansBrandDesc: String,
    val fansBrandImg: String,
)
