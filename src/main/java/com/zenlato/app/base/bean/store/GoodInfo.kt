/*
 * Models a product detail record as a tree of immutable data classes: comments with their SKU and
 * reviewer, an intro with its shop, a delivery template with per-area rules, and assurance items.
 * GoodInfo and each nested class implement Serializable, so Java serialization can walk the whole
 * graph. Several lists and numbers are nullable, so readers must handle null separately from
 * empty.
 */
package com.zenlato.app.base.bean.store

import com.zenlato.app.module.store.ui.adapter.ProductBanner
import java.io.Serializable

//商品详情
data class GoodInfo(
    val assure: List<String>,
    val assureList: List<ProductAssure>?,
    val city: Int,
    val commentCount: Long,
    val comments: List<Comment>,
    val coverImgs: List<String>,
    val deliveryTemplate: DeliveryTemplate,
    val detailImgs: List<String>?,
    val intro: Intro,
    val coverImg: List<ProductBanner>,
):Serializable{
    /**
     * Pairs one review with the SKU it was written for and the user who wrote it.
     */
    data class Comment(
        val comment: CommentInfo,
        val sku: Sku,
        val user: User
    ): Serializable {
        /**
         * Star and the three scores are plain Ints with no range enforced here; imgs is nullable,
         * so a review without pictures may carry null rather than an empty list.
         */
        data class CommentInfo(
            val createtime: String,
            val deliveryScore: Int,
            val describeScore: Int,
            val serviceScore: Int,
            val star: Int,
            val text: String,
            val imgs: List<String>?//用户评论中添加的图片
        ):Serializable

        data class Sku(
            val img: String,
            val skuId: Long,
            val spec: String
        ):Serializable

        data class User(
            val nickname: String,
            val userId: Int,
            val userImg: String
        ):Serializable
    }

    /**
     * No check here keeps priceLowest at or below priceHighest.
     */
    data class Intro(
        val activityId: Int,
        val activityImg: String,
        val canCart: Int,
        val canCoupon: Int,
        val coverImg: String,
        val goodsId: Long,
        val priceHighest: Int,
        val priceLowest: Int,
        val priceOld: Int?,//原价
        val salesMonthly: Int,
        val salesTotal: Int,
        val status: Int,
        val title: String,
        val shop: Shop,
    ):Serializable{
        //归属店铺
        data class Shop(
            val img: String,
            val shopId: Long,
            val title: String
        ):Serializable
    }

    //配送
    data class DeliveryTemplate(
        val area: String,//用户当前收货地 (配送给广东 广州 XXXXXX)
        val areaId: Int,
        val city: String,
        val detail: String,
        val province: String,
        val tempId: Int,
        val templateAreas: List<TemplateArea>?,
    ):Serializable{
        /**
         * Only isSupport is non-null, so code reading the province or freight fields must guard
         * against null.
         */
        data class TemplateArea(
            val isSupport: Boolean,//能否配送到当前用户所在地区
            val province: String?,//可配送地区
            val provinceId: Int?,
            val startCount: Int?,//运费规则
            val startPrice: Int?,
            val stepCount: Int?,
            val stepPrice: Int?,
            val tempAreaId: Int?
        ):Serializable
    }

    //保障
    data class ProductAssure(
        val assureId: Int,
        val name: String,
        val img: String?,
        val remark: String?
    ):Serializable
}
