/*
 * Binds delivery route entries to one of three layouts, chosen by each route's status type. Each
 * row is a timeline entry with date, time, remark and status.
 */
package com.zenlato.app.module.order.ui.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.DeliveryGreyStatus
import com.zenlato.app.base.bean.order.DeliveryGreenStatus
import com.zenlato.app.base.bean.order.DeliveryInfo
import com.zenlato.app.base.bean.order.DeliveryOrangeStatus
import com.prinoza.hhw.android.R

class DeliveryInfoAdapter(list: MutableList<DeliveryInfo.Route>? = null) : BaseMultiItemQuickAdapter<DeliveryInfo.Route, BaseViewHolder>(list) {

    init {
        addItemType(DeliveryOrangeStatus.status, R.layout.adapter_delivery_info_orange)
        addItemType(DeliveryGreyStatus.status, R.layout.adapter_delivery_info_grey)
        addItemType(DeliveryGreenStatus.status, R.layout.adapter_delivery_info_green)
    }

    override fun convert(holder: BaseViewHolder, item: DeliveryInfo.Route) {
        // Drops everything up to the first hyphen and from the last colon onward, then splits on
        // spaces. A text shaped YYYY-MM-DD hh:mm:ss becomes MM-DD and hh:mm. A value with no space
        // makes times[1] throw.
        val times = item.createtime.substringAfter("-").substringBeforeLast(":").split(" ")
        // The upper connector is hidden on the last entry and the lower one on the first, so the
        // line stops at both ends of the timeline.
        holder.setText(R.id.tvDeliveryDate, times[0].trim())
            .setText(R.id.tvDeliveryTime, times[1].trim())
            .setText(R.id.tvDeliveryContent, item.remark)
            .setGone(R.id.tvDeliveryUpperLine, item.lastIndex)
            .setGone(R.id.tvDeliveryDownLine, item.firstIndex)

        holder.getView<TextView>(R.id.tvDeliveryDate).textSize = if (item.lastIndex) 12f else 10f

        // Grey rows get no status text. Other rows show 运输中 for middle entries and statusCN
        // otherwise, in the dark colour only on the last entry.
        if (holder.itemViewType != DeliveryGreyStatus.status) {
            holder.setText(R.id.tvDeliveryStatus, if (item.middle) "运输中" else item.statusCN)
                .setTextColor(R.id.tvDeliveryStatus, Color.parseColor(if (item.lastIndex) "#ff2F3635" else "#ff999999"))
        }
    }
}
