/*
 * Inflates the comment layout and routes three clicks to callback methods for commenting on the
 * order, checking delivery and contacting the seller.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderCommentView(context: Context) : AbstractOrderView(context){
    init {
        inflater.inflate(R.layout.layout_comment, this, true)
        // 评价订单
        findViewById<Button>(R.id.btnCheckRefund).setOnClickListener {
            // The callback is read on each click, so one set after construction still gets the
            // call, and a null callback makes the click do nothing.
            callback?.commentOrder()
        }
        // 检查物流信息
        findViewById<Button>(R.id.btnCancelRefund).setOnClickListener {
            callback?.checkDeliveryInfo()
        }
        findViewById<TextView>(R.id.btnConnectToServer).setOnClickListener {
            callback?.contactWithSeller()
        }
    }
}
