/*
 * Inflates the wait-for-goods layout and forwards three clicks to the callback: viewing delivery,
 * confirming receipt and contacting the seller.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderForGoodsView(context: Context) : AbstractOrderView(context){
    init {
        inflater.inflate(R.layout.layout_wait_goods, this, true)
        // 查看物流
        findViewById<Button>(R.id.btnCancelRefund).setOnClickListener {
            callback?.checkDeliveryInfo()
        }
        // 确定收货
        findViewById<Button>(R.id.btnCheckRefund).setOnClickListener {
            callback?.confirmReceipt()
        }
        findViewById<TextView>(R.id.btnConnectToServer).setOnClickListener {
            callback?.contactWithSeller()
        }
    }
}
