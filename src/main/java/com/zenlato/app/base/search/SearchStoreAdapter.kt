/*
 * Binds each goods item to a grid cell: title, formatted price, cover image and, when present, a
 * struck-through old price. It implements LoadMoreModule so the fragment can page in more goods.
 */
package com.zenlato.app.base.search

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class SearchStoreAdapter:BaseQuickAdapter<GoodInfo.Intro, BaseViewHolder>(R.layout.store_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodInfo.Intro) {
        holder.setText(R.id.tvProductName, item.title)
        val price = item.priceLowest
        // Prices are divided by 100 and shown with two decimals, so 1999 becomes ¥19.99.
        val priceTvString = String.format("¥%.2f", price / 100f)
        holder.setText(R.id.tvProductPrice, priceTvString)
        val ivProductIcon = holder.getView<ImageView>(R.id.ivProductIcon)
        Glide.with(context).load(generateImgPath(item.coverImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder).into(ivProductIcon)

        val originalPrice = item.priceOld
        val tvProductOldPrice = holder.getView<TextView>(R.id.tvProductOldPrice)
        // Visibility is set on every bind because views are recycled. A null old price hides any
        // text left over from a previous item.
        holder.setVisible(R.id.tvProductOldPrice, originalPrice != null)
        if (originalPrice != null) {
            val originalPriceString = String.format("¥%.2f", (item.priceOld?:0) / 100f)
            tvProductOldPrice.text = originalPriceString
            tvProductOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
