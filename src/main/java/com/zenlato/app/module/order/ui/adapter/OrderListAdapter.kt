/*
 * Binds order rows to one of two layouts by view type. Waiting-for-payment, waiting-for-delivery
 * and waiting-for-receipt orders use the refund layout, while completed, to-comment, after-sale
 * and closed orders use the completed layout. getDefItemViewType picks the type, and any order
 * with refund status 1, 2 or 3 goes to the after-sale type whatever its order status. convert
 * fills the shared fields and images, then uses that view type to overwrite the status text and
 * set the button labels. Taps on the registered child buttons are reported through the adapter's
 * child click listener.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.OrderListInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.module.order.info.data.OrderClosedStatus
import com.zenlato.app.module.order.info.data.OrderCommentStatus
import com.zenlato.app.module.order.info.data.OrderCompleteStatus
import com.zenlato.app.module.order.info.data.OrderForGoodStatus
import com.zenlato.app.module.order.info.data.OrderPostSaleStatus
import com.zenlato.app.module.order.info.data.OrderWaitDeliveryStatus
import com.zenlato.app.module.order.info.data.OrderWaitPayStatus
import com.zenlato.app.module.order.info.data.orderStatusDescMap
import com.prinoza.hhw.android.R

/**
 *  <p>
 *  订单列表适配器
 *  </p>
 */
class OrderListAdapter : BaseMultiItemQuickAdapter<OrderListInfo, BaseViewHolder>(null) {

    init {
        addItemType(OrderWaitPayStatus.status, R.layout.adapter_refund)
        addItemType(OrderWaitDeliveryStatus.status, R.layout.adapter_refund)
        addItemType(OrderForGoodStatus.status, R.layout.adapter_refund)

        addItemType(OrderCompleteStatus.status, R.layout.adapter_order_complete)
        addItemType(OrderCommentStatus.status, R.layout.adapter_order_complete)
        addItemType(OrderPostSaleStatus.status, R.layout.adapter_order_complete)
        addItemType(OrderClosedStatus.status, R.layout.adapter_order_complete)

        // 点击事件
        addChildClickViewIds(R.id.btnCheckOrderInfo)
        addChildClickViewIds(R.id.btnCheckRefund, R.id.btnCancelOrder)
    }

    /**
     * Example: an order whose status equals OrderWaitPayStatus.status but whose refundStatus is 2
     * is typed as after-sale and gets the completed layout. With refundStatus 0, the order keeps
     * its own status as the type.
     */
    override fun getDefItemViewType(position: Int): Int {
        val orderInfo = data[position]
        val orderStatus = orderInfo.status
        val refundStatus = orderInfo.refundStatus
        return if (refundStatus == 1 || refundStatus == 2 || refundStatus == 3) {
            OrderPostSaleStatus.status
        } else {
            orderStatus
        }
    }

    override fun convert(holder: BaseViewHolder, item: OrderListInfo) {
        // tvOrderStatus is first filled from orderStatusDescMap by the raw status, then
        // overwritten below for every registered type. Prices are divided by 100 before
        // formatting, so a skuPrice of 1999 reaches formatPrice as 19.99.
        holder.setText(R.id.tvProductName, item.goods.name)
            .setText(R.id.tvStoreName, item.shop.title)
            .setText(R.id.tvOrderStatus, orderStatusDescMap[item.status])
            .setText(R.id.tvProductSpecification, "规格: ${item.sku.skuSpec}")
            .setText(R.id.tvProductNumber, "x" + item.sku.skuCount)
            .setText(R.id.tvProductPrice, formatPrice(item.sku.skuPrice / 100f))
            .setText(R.id.tvPayPrice, formatPrice(item.totalAmount / 100f))

        // The product image comes from the SKU rather than the goods entry. The same drawable is
        // shown while loading and on failure.
        Glide.with(context)
            .load(generateImgPath(item.sku.skuImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))

        Glide.with(context)
            .load(generateImgPath(item.shop.img))
            .error(R.drawable.store)
            .placeholder(R.drawable.store)
            .into(holder.getView<ImageView>(R.id.ivStoreIcon))

        // This branches on the view type, not on item.status, so a refunding order shows the
        // after-sale labels even when its status is wait-pay.
        when (holder.itemViewType) {
            // 生成订单详情统一查看的样式
            OrderCompleteStatus.status -> {
                holder.setText(R.id.btnCheckOrderInfo, "查看")
                holder.setText(R.id.tvOrderStatus, "交易完成")
            }
            OrderPostSaleStatus.status -> {
                holder.setText(R.id.btnCheckOrderInfo, "查看")
                holder.setText(R.id.tvOrderStatus, "退款/货")
            }
            OrderClosedStatus.status -> {
                holder.setText(R.id.btnCheckOrderInfo, "查看")
                holder.setText(R.id.tvOrderStatus, "交易关闭")
            }

            // 生成待评价的样式
            OrderCommentStatus.status -> {
                holder.setText(R.id.tvOrderStatus, "待评价")
                holder.setText(R.id.btnCheckOrderInfo, "评价")
            }

            // 生成待发货的样式
            OrderWaitDeliveryStatus.status -> {
                holder.setText(R.id.tvOrderStatus, "待发货")
                // The remind-delivery label is set, but the button is then hidden, so only the
                // refund button shows in this state.
                holder.setText(R.id.btnCheckRefund, "提醒发货")
                    .setGone(R.id.btnCheckRefund, true)
                holder.setText(R.id.btnCancelOrder, "退款")
            }

            // 生成待收货的样式
            OrderForGoodStatus.status -> {
                holder.setText(R.id.tvOrderStatus, "待收货")
                holder.setText(R.id.btnCheckRefund, "确认收货")
                holder.setText(R.id.btnCancelOrder, "查看物流")
            }

            // 生成待付款的样式
            OrderWaitPayStatus.status -> {
                holder.setText(R.id.tvOrderStatus, "待付款")
                holder.setText(R.id.btnCheckRefund, "立即付款")
                holder.setText(R.id.btnCancelOrder, "取消订单")
            }
        }
    }
}
