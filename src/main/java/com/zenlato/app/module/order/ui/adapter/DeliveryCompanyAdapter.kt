/*
 * Binds each DeliveryCompany to a row that shows only its name. Reacting to a choice is left to
 * whoever sets the item click listener.
 */
package com.zenlato.app.module.order.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.module.order.bean.DeliveryCompany
import com.prinoza.hhw.android.R

/**
 * 物流公司选择
 */
class DeliveryCompanyAdapter : BaseQuickAdapter<DeliveryCompany, BaseViewHolder>(R.layout.adapter_delivery_company) {

    override fun convert(holder: BaseViewHolder, item: DeliveryCompany) {
        holder.setText(R.id.tvDeliveryCompanyName, item.name)
    }
}
