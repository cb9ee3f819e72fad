package com.zenlato.app.base.bean

/**
 *  描    述：店铺客服信息
 */
data class ShopServiceInfo(
   val imId: String,
   val nickName: String,
   val groupId: String
)
