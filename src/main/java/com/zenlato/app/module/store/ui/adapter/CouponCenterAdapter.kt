/*
 * Binds coupon-center list rows in two layouts chosen by each CouponItem's itemType. Type 1 shows
 * a goods coupon with the product image, name, post-coupon price and coupon amount. Type 2 shows a
 * room coupon with the room image, the amount and the heat. Button taps go through the base
 * adapter's child-click mechanism, and LoadMoreModule adds paging support.
 */
package com.zenlato.app.module.store.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.formatPriceWithoutUnit
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class CouponCenterAdapter : BaseMultiItemQuickAdapter<CouponItem, BaseViewHolder>(),
    LoadMoreModule {
    /**
     * Each itemType must have a layout registered before binding; only types 1 and 2 have one
     * here.
     */
    init {
        addItemType(1, R.layout.adapter_left_coupon_center)
        addItemType(2, R.layout.adapter_right_coupon_center)
        // Registering these ids makes taps on them reach the adapter's item-child click listener,
        // whichever of the two layouts contains them.
        addChildClickViewIds(
            R.id.btnGetCoupon,
            R.id.btnEnterLiveRoom,
            R.id.btnGetCouponAndFollow,
            R.id.btnGoodsArea
        )
    }

    override fun convert(holder: BaseViewHolder, item: CouponItem) {
        when (item.itemType) {
            1 -> {
                // The image and texts are set again on every bind, so a recycled row never keeps
                // the previous item's content. Both loading and failure show the default
                // placeholder.
                Glide.with(context)
                    .load(generateImgPath(item.couponGoodsVo.goodsImg))
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(holder.getView<ImageView>(R.id.ivCouponProduct))
                holder.setText(R.id.tvCouponProductName, item.couponGoodsVo.goodsName)
                    .setText(
                        R.id.tvCouponProductPrice,
                        item.couponGoodsVo.couponAfterPrice.formatPrice()
                    )
                    .setText(
                        R.id.tvCouponPrice,
                        item.couponVo.amount.formatPriceWithoutUnit()
                    )
            }

            // Room coupons read couponRoomVo through safe calls, unlike the goods branch, which
            // reads couponGoodsVo directly.
            2 -> {
                Glide.with(context)
                    .load(generateImgPath(item.couponRoomVo?.roomImg))
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(holder.getView<ImageView>(R.id.ivCouponProduct))
                holder.setText(R.id.tvCouponPrice, item.couponVo.amount.formatPriceWithoutUnit())
                // If couponRoomVo is null, the safe call yields null and toString() shows the text
                // "null".
                holder.setText(R.id.online, item.couponRoomVo?.heat.toString())
            }
        }
    }


}
