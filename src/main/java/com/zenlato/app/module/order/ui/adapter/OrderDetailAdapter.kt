/*
 * Binds one row per goods item of an order detail: image, title, paid and unit prices, quantity
 * and spec. It also sets a refund button whose taps reach the host through the child click
 * listener.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.OrderDetailModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.module.order.info.data.OrderForGoodStatus
import com.zenlato.app.module.order.info.data.OrderWaitDeliveryStatus
import com.zenlato.app.module.order.info.data.toRefundStatus
import com.prinoza.hhw.android.R

class OrderDetailAdapter :
    BaseQuickAdapter<OrderDetailModel.Goods, BaseViewHolder>(R.layout.item_order_detail_layout) {
    init {
        addChildClickViewIds(R.id.btnApplyRefund)
    }
    override fun convert(holder: BaseViewHolder, item: OrderDetailModel.Goods) {
        Glide.with(context).load((item.skuImg?:"").generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        holder.setText(R.id.tvProductName,item.goodsTitle?:"")
            .setText(R.id.tvProductPrice,context.getString(R.string.paid_in_colon)+item.realPayPrice.toPrice())
            .setText(R.id.tvGoodPrice,item.skuPrice.toPrice())
            .setText(R.id.tvProductNumber,context.getString(R.string.commodity_number_symbol)+item.skuCount)
            .setText(R.id.tvProductSpecification,item.skuSpec?:"")
        // The refund button appears only for wait-delivery or for-good orders, labelled from this
        // goods item's own status via toRefundStatus. Every other order status hides it.
        // Visibility is set in both branches because holders are recycled.
        if(item.orderStatus== OrderWaitDeliveryStatus.status||item.orderStatus== OrderForGoodStatus.status){
            holder.setText(R.id.btnApplyRefund, item.status.toRefundStatus())
            holder.setGone(R.id.btnApplyRefund,false)
        }else{
            holder.setGone(R.id.btnApplyRefund,true)
        }
    }
}
