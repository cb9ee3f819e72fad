/*
 * Inflates the completed-order layout and forwards two clicks to the callback, for checking
 * delivery info and contacting the seller; with no callback set, both clicks do nothing.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderCompleteView(context: Context) : AbstractOrderView(context){
    init {
        inflater.inflate(R.layout.layout_order_complete, this, true)

        // 检查物流信息
        findViewById<Button>(R.id.btnCheckDelivery).setOnClickListener {
            callback?.checkDeliveryInfo()
        }
        findViewById<TextView>(R.id.btnConnectToServer).setOnClickListener {
            callback?.contactWithSeller()
        }
    }
}
