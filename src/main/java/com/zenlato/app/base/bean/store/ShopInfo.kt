/*
 * Serializable record of one shop: address, images, three integer scores, status, and shop and
 * user ids; only classifyId may be null or left out.
 */
package com.zenlato.app.base.bean.store

import java.io.Serializable

data class ShopInfo(

    val address: String,

    val area: Int,

    val businessLicenseImg: String,

    val deliveryScore: Int,

    val describeScore: Int,

    val img: String,

    val name: String,

    val serviceScore: Int,

    val shopId: Long,

    val status: Int,

    val titleName: String,

    val userId: Long,

    /** 店铺类目；3 为服装类 */
    val classifyId: Long? = null

) : Serializable
