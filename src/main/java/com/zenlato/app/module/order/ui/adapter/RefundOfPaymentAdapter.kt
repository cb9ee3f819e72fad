/*
 * Shows a pageable list of refund records, each row with shop and product images, titles, status
 * text and the applied amount. convert fills every view on each bind, and LoadMoreModule adds
 * load-more support to the list. Taps on tvCheckRefund go to the child click listener.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.RefundOfPaymentModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.module.order.info.data.refundStatusStr
import com.prinoza.hhw.android.R

class RefundOfPaymentAdapter :
    BaseQuickAdapter<RefundOfPaymentModel, BaseViewHolder>(R.layout.item_refund_layout), LoadMoreModule {
    init {
        addChildClickViewIds(R.id.tvCheckRefund)
    }
    override fun convert(holder: BaseViewHolder, item: RefundOfPaymentModel) {
        // Both images use the same default drawable as placeholder and error, so recycled rows
        // don't show stale pictures.
        Glide.with(context)
            .load(item.shopImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivStoreIcon))

        Glide.with(context).load(item.skuImg.generateImgPath()).error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))

        // Null titles and spec become empty strings, and a null status reads entry 0 of
        // refundStatusStr. The space view shows only under the last row: with 5 items, position 4
        // shows it and positions 0 to 3 hide it.
        holder.setText(R.id.tvStoreName, item.shopTitle ?: "")
            .setText(R.id.tvRefundStatus, refundStatusStr[item.status ?: 0])
            .setText(R.id.tvProductName, item.goodsTitle ?: "")
            .setText(R.id.tvProductSpecification, item.skuSpec ?: "")
            .setText(R.id.tvRefundPrice, context.getString(R.string.application_amount_colon) + item.amount.toPrice())
            .setGone(R.id.space, holder.adapterPosition != data.size - 1)

    }
}
