/*
 * Lists refund reasons for an application, each row showing the reason text and an active or
 * normal indicator chosen by its selected flag.
 */
package com.zenlato.app.module.order.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.module.order.bean.RefundReason
import com.prinoza.hhw.android.R

/**
 * 退款申请理由
 */
class RefundReasonAdapter : BaseQuickAdapter<RefundReason, BaseViewHolder>(R.layout.adapter_refund_reason) {
    override fun convert(holder: BaseViewHolder, item: RefundReason) {
        // The adapter only reads selected, so a changed flag appears only after the row is
        // rebound.
        holder.setText(R.id.itemRefundReason, item.reason)
            .setImageResource(
                R.id.ivReasonSelected,
                if (item.selected) R.drawable.pay_method_active else R.drawable.pay_method_normal
            )
    }
}
