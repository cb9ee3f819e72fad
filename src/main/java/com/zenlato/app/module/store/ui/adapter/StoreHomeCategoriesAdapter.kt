/*
 * Binds each store category to a one-layout row. The category name goes into the text view, and
 * the image path built by generateImgPath is loaded with Glide. The default placeholder is shown
 * while the image loads and if loading fails.
 */
package com.zenlato.app.module.store.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

/**
 *  <p>
 *  门店分类适配器
 *  </p>
 */
class StoreHomeCategoriesAdapter : BaseQuickAdapter<StoreHomeInfo.StoreCate, BaseViewHolder>(
    R.layout.adapter_store_home_categories
) {

    override fun convert(holder: BaseViewHolder, item: StoreHomeInfo.StoreCate) {
        holder.setText(R.id.tvCategories, item.name)
        Glide.with(context)
            .load(generateImgPath(item.img))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivCategories))
    }

}
