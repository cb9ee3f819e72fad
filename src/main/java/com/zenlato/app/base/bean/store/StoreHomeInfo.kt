/*
 * Holds a store home screen's content as nested data classes: the outer class groups activities,
 * banners, categories and goods, plus a platform coupon that defaults to null when absent. Good
 * implements Serializable and MultiItemEntity, so goods can be serialized and shown in a
 * multi-type list adapter.
 */
package com.zenlato.app.base.bean.store

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class StoreHomeInfo(val activitys: List<StoreActivity>,
                         val banners: List<BannerData>,
                         val cates: List<StoreCate>, val goods: List<Good>,
                         val midBanners: List<BannerData>,
                         val recommendGoods: List<Good>, val platformCoupon: PlatformCoupon? = null) {

    data class StoreActivity(val activityId: Int, val endtime: String,
                             val imgs: List<String>?, val starttime: String,
                             val title: String, val title2: String, val url: String)


    data class BannerData(val bannerId: Int, val img: String, val refType: Int, val title: String, val typeId: Int, val url: String)


    data class StoreCate(val cateId: Long, val img: String?, val level: Int, val name: String, val parentId: String)


    /**
     * Unlike BannerData, every field here is a String, and title and url default to null.
     */
    data class PlatformCoupon(val bannerId: String, val img: String, val refType: String, val title: String? = null, val typeId: String, val url: String? = null)


    /**
     * selected is the only mutable field and starts false.
     */
    data class Good(val activityId: Int, val coverImg: String, val goodsId: Long, val idxGoodsId: Int?,
                    val position: Int?, val priceHighest: Int?, val priceLowest: Int?, val priceOld: Int?,
                    val salesMonthly: Int, val shopId: Int, val shopTitle: String,
                    val title: String, var selected: Boolean = false) : Serializable, MultiItemEntity {
        /**
         * Every Good reports view type 0, so goods all share one layout in a multi-type adapter.
         */
        override val itemType: Int
            get() = 0
    }
}
