/*
 * Binds store home product cards with the title, the lowest price and a square cover sized for a
 * two-column grid. A struck-through old price is shown only when one exists.
 */
package com.zenlato.app.module.store.ui.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class StoreAdapter :
    BaseQuickAdapter<StoreHomeInfo.Good, BaseViewHolder>(R.layout.store_home_item) {
    override fun convert(holder: BaseViewHolder, item: StoreHomeInfo.Good) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val marginStart = context.resources.getDimensionPixelSize(R.dimen.dp_15)
        val spacing = context.resources.getDimensionPixelSize(R.dimen.dp_10)
        // This is the width left for two columns after both side margins and the gap between them.
        // For example, a 1080 px screen with 45 px margins and a 30 px gap leaves 960, so each
        // image loads at 480x480.
        val contentWidth = screenWidth - marginStart * 2 - spacing
        holder.setText(R.id.tvProductName, item.title)
            .setText(R.id.tvProductPrice, "¥${((item.priceLowest ?: 0) / 100f).formatPrice()}")
        Glide.with(context)
            .load(generateImgPath(item.coverImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .override(contentWidth / 2, contentWidth / 2)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        val priceOld = item.priceOld
        val tvProductOldPrice: TextView = holder.getView<TextView>(R.id.tvProductOldPrice)
        // Visibility is set on every bind, so a recycled card hides an old price left over from a
        // previous item.
        holder.setVisible(R.id.tvProductOldPrice, priceOld != null)
        if (priceOld != null) {
            tvProductOldPrice.text = "¥${(priceOld / 100f).formatPrice()}"
            // Assigning the flags replaces the paint's other flags instead of adding to them.
            tvProductOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
