/*
 * Shows each product SKU's skuSpec as a selectable FlowLayout tag. Selecting or unselecting a tag
 * swaps between a selected and an unselected background drawable and text color.
 */
package com.zenlato.app.base.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.store.ProductSku
import com.prinoza.hhw.android.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SpecificationTagAdapter(val list: List<ProductSku>): TagAdapter<ProductSku>(list) {

    override fun onSelected(position: Int, view: View?) {
        super.onSelected(position, view)
        (view as TextView).run {
            setBackgroundResource(R.drawable.shape_flow_child_selected)
            setTextColor(Color.parseColor("#FE5622"))
        }
    }
    override fun unSelected(position: Int, view: View?) {
        super.unSelected(position, view)
        (view as TextView).run {
            setBackgroundResource(R.drawable.shape_flow_child_unselected)
            setTextColor(Color.parseColor("#999999"))
        }
    }

    /**
     * A null sku sets null text, which a TextView shows as empty.
     */
    override fun getView(layout: FlowLayout?, p1: Int, sku: ProductSku?): View {
        val context = layout?.context
        // Without a layout there is no context to inflate with, so the method throws instead of
        // returning a view.
        context?.let {context->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_child_flow, layout, false) as TextView
            view.text = sku?.skuSpec
            return view
        }
        throw RuntimeException("context 为空")
    }
}
