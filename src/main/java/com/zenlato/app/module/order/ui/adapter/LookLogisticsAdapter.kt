/*
 * Binds a logistics list that mixes package header rows and goods rows. convert picks the binder
 * from itemType. The header binder shows the package index and its status. The goods binder loads
 * the image, sets the title and styles the row by whether it ends its package group.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.LookLogisticsModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.utils.DensityUtil
import com.prinoza.hhw.android.R

class LookLogisticsAdapter : BaseMultiItemQuickAdapter<LookLogisticsModel, BaseViewHolder>(null) {
    init {
        // 0: package header, 1: goods row
        addItemType(0, R.layout.item_look_logistics_layout)
        addItemType(1, R.layout.item_look_logistics_good_layout)
    }

    override fun convert(holder: BaseViewHolder, item: LookLogisticsModel) {
        when (item.itemType) {
            0 -> {
                lookLogistics(holder, item)
            }
            1 -> {
                lookLogisticsGood(item, holder)
            }
        }
    }

    fun lookLogisticsGood(model: LookLogisticsModel, holder: BaseViewHolder) {
        Glide.with(context).load(model.goodImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivGood))
        holder.setText(R.id.tvGoodName, model.goodTitle ?: "")
        val clGood = holder.getView<ConstraintLayout>(R.id.clGood)
        // Only a row whose isLast is true gets the bottom card shape with 15dp bottom padding. A
        // null or false flag gets the middle shape with 10dp. Both branches set background and
        // padding because holders are recycled.
        if (model.isLast == true) {
            clGood.setBackgroundResource(R.drawable.bg_look_logistics_bottom)
            clGood.setPadding(0, 0, 0, DensityUtil.dip2px(context, 15f))
        } else {
            clGood.setBackgroundResource(R.drawable.bg_look_logistics_middle)
            clGood.setPadding(0, 0, 0, DensityUtil.dip2px(context, 10f))
        }
    }

    fun lookLogistics(holder: BaseViewHolder, model: LookLogisticsModel) {
        // The header title is a fixed label followed by index, and status is shown unchanged.
        holder.setText(R.id.tvName, "包裹"+model.index)
            .setText(R.id.tvStatus, model.status)
    }
}
