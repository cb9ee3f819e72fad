/*
 * Holds one SKU's purchase data, read by Gson and passable as Serializable.
 */
package com.zenlato.app.base.bean.store

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * When read by Gson, image, price and spec accept either their short JSON key or the sku-prefixed
 * one, and quantity and weight default to 0.
 */
data class ProductSku(
    val activityId: Int,
    val couponUseType: Int,
    val joinCardType: Int,
    val limitNum: Int,
    @SerializedName(value = "img", alternate = ["skuImg"])
    val skuImg: String,
    @SerializedName(value = "price", alternate = ["skuPrice"])
    val skuPrice: Int,
    @SerializedName(value = "spec", alternate = ["skuSpec"])
    val skuSpec: String,
    val skuId: Int,
    val quantity: Int = 0,
    val weight: Int = 0
) : Serializable
