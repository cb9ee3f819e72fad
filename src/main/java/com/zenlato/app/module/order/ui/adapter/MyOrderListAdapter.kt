/*
 * Renders each order as several flat rows chosen by itemType: a shop header with the status text,
 * goods rows, and an operation row with the paid amount and two buttons. Supports load-more. Taps
 * on both buttons reach the host's child click listener. Their labels and visibility depend on
 * orderStatus, so the host must also branch on it. A payload-aware convert lets the host refresh
 * only the status text or only the buttons after an order changes.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.OrderModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.module.order.info.data.OrderClosedStatus
import com.zenlato.app.module.order.info.data.OrderCommentStatus
import com.zenlato.app.module.order.info.data.OrderCompleteStatus
import com.zenlato.app.module.order.info.data.OrderForGoodStatus
import com.zenlato.app.module.order.info.data.OrderWaitDeliveryStatus
import com.zenlato.app.module.order.info.data.OrderWaitPayStatus
import com.zenlato.app.module.order.info.data.orderStatusStr
import com.prinoza.hhw.android.R

class MyOrderListAdapter:BaseMultiItemQuickAdapter<OrderModel, BaseViewHolder>(null),LoadMoreModule {
    init {
        // The same two ids mean different actions per status (pay, cancel, details, logistics,
        // evaluate). A click handler must read orderStatus as well as the view id.
        addChildClickViewIds(R.id.tvCheckRefund,R.id.tvCancelOrder)
        // 0: shop header, 1: goods row, 2: operation buttons
        addItemType(0,R.layout.item_shop_layout)
        addItemType(1,R.layout.item_shop_good_layout)
        addItemType(2,R.layout.item_shop_operation_btn_layout)
    }
    override fun convert(holder: BaseViewHolder, item: OrderModel) {
        when (item.itemType) {
            0 -> {
                shop(holder, item)
            }
            1 -> {
                shopGood(item, holder)
            }
            2 -> {
                orderStatus(holder, item)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: OrderModel, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.convert(holder, item, payloads)
            return
        }
        // Each String payload updates only its own views. "orderStatus" sets the header text and
        // "btnStatus" rebuilds the buttons. Any other payload value is ignored.
        payloads.forEach {
            when (it) {
                "orderStatus" -> {
                    // Uses the same lookup as shop(), so a partial refresh shows the same text as
                    // a full bind.
                    holder.setText(R.id.tvOrderStatus, orderStatusStr[item.orderStatus])
                }
                "btnStatus" -> {
                    btnStatus(item, holder)
                }
            }
        }
    }

    fun shop(holder: BaseViewHolder, model: OrderModel) {
        holder.setText(R.id.tvStoreName,model.title?:"")
            .setText(R.id.tvOrderStatus, orderStatusStr[model.orderStatus])
    }

    fun shopGood(model: OrderModel, holder: BaseViewHolder) {
        Glide.with(context).load(model.goodsImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        holder.setText(R.id.tvProductName,model.goodName?:"")
            .setText(R.id.tvProductPrice,model.skuPrice?:"")
            .setText(R.id.tvProductNumber,context.getString(R.string.commodity_number_symbol)+model.skuCount)
            .setText(R.id.tvProductSpecification,model.skuSpec?:"")
    }

    fun orderStatus(holder: BaseViewHolder, model: OrderModel) {
        holder
            .setText(R.id.tvActualPayPrice,model.totalAmount?:"")
        // Both the full bind and the "btnStatus" payload go through btnStatus, so the buttons come
        // out the same either way.
        btnStatus(model, holder)
    }

    fun btnStatus(
        model: OrderModel,
        holder: BaseViewHolder
    ) {
        // Both buttons are shown first because holders are recycled. Each branch then sets texts
        // and hides what it does not use, so a button hidden for an earlier order reappears.
        holder.setGone(R.id.tvCheckRefund,false)
            .setGone(R.id.tvCancelOrder,false)
        // Wait-pay shows pay and cancel. Wait-delivery, complete and closed show only details.
        // For-good adds logistics, and comment adds evaluate.
        when (model.orderStatus) {
            OrderWaitPayStatus.status -> {
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.immediate_payment))
                    .setText(R.id.tvCancelOrder,context.getString(R.string.cancel_order))
            }
            OrderWaitDeliveryStatus.status->{
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.look_detail))
                    .setGone(R.id.tvCancelOrder,true)
            }
            OrderForGoodStatus.status->{
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.look_detail))
                    .setText(R.id.tvCancelOrder,context.getString(R.string.view_logistics))
            }
            OrderCommentStatus.status->{
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.look_detail))
                    .setText(R.id.tvCancelOrder,context.getString(R.string.evaluate))
            }
            OrderCompleteStatus.status->{
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.look_detail))
                    .setGone(R.id.tvCancelOrder,true)
            }
            OrderClosedStatus.status->{
                holder.setText(R.id.tvCheckRefund,context.getString(R.string.look_detail))
                    .setGone(R.id.tvCancelOrder,true)
            }
            else -> {
                holder.setGone(R.id.tvCheckRefund,false)
            }
        }
    }

}
