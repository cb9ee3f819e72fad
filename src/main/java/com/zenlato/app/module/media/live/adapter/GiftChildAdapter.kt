/*
 * Fills gift-grid cells from LiveGift items. A full bind sets the selection background, loads the
 * icon and writes the name and coin cost. A payload bind refreshes only the views whose ids arrive
 * inside a List payload. Both paths read each item's selected flag, so that flag must already hold
 * the new value when a payload refresh is requested.
 */
package com.zenlato.app.module.media.live.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveGift
import com.prinoza.hhw.android.R

class GiftChildAdapter : BaseQuickAdapter<LiveGift, BaseViewHolder> (R.layout.adapter_live_gift_normal) {

    init {
        // Registering the present button lets taps on it reach the adapter's child-click listener
        // rather than the row click.
        addChildClickViewIds(R.id.tvAdapterGiftPresent)
    }

    override fun convert(holder: BaseViewHolder, childItem: LiveGift) {
        holder.setBackgroundResource(R.id.childLayout, if (childItem.selected) R.drawable.shape_live_product_checked else R.drawable.shape_live_product_normal)
        // The same gift drawable covers both the loading state and a failed load, so a missing
        // giftIconMini still shows an icon.
        Glide.with(context).load(childItem.giftIconMini).error(R.drawable.gift).placeholder(R.drawable.gift).into( holder.getView<ImageView>(R.id.ivAdapterGift))
        holder.setText(R.id.mGiftName, childItem.name)
            .setText(R.id.tvAdapterGiftCost, childItem.needCoin.toString() + "禾禾币")
    }

    override fun convert(
        holder: BaseViewHolder,
        item: LiveGift,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)

        // Payloads that are not a List are ignored. Each element of a List payload is compared
        // against view ids.
        payloads.forEach {
            if (it is List<*>) {
                // An mGiftName id hides the name while the item is selected and shows it again
                // when it is not.
                it.forEach { field ->
                    if (field == R.id.mGiftName) holder.setGone(R.id.mGiftName, item.selected)
                    // A selected item gets white 11sp cost text and any other gets grey 9sp. The
                    // top margin is set to a raw 5 pixels in both states.
                    if (field == R.id.tvAdapterGiftCost) {
                        (holder.getView<TextView>(R.id.tvAdapterGiftCost)).apply {
                            // 文字颜色
                            this.setTextColor(Color.parseColor(if (item.selected) "#FFFFFFFF" else "#FF999999"))
                            // 文字大小
                            this.textSize = if (item.selected) 11f else 9f
                            // 上下距离
                            val params = this.layoutParams as ViewGroup.MarginLayoutParams
                            params.topMargin = 5
                        }
                    }
                    // This uses the same background rule as the full bind, so a selection change
                    // can be redrawn without reloading the icon.
                    if (field == R.id.childLayout) holder.setBackgroundResource(R.id.childLayout, if (item.selected) R.drawable.shape_live_product_checked else R.drawable.shape_live_product_normal)
                }
            }
        }
    }
}
