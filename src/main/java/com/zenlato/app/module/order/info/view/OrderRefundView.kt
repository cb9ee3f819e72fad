/*
 * Inflates the refund layout and maps four clicks to callback actions: asking the platform to
 * join, cancelling the refund, checking refund status and contacting the seller. Each listener
 * reads callback at click time and does nothing while it is null.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderRefundView(context: Context) : AbstractOrderView(context){
    init {
        inflater.inflate(R.layout.layout_refund, this, true)
        findViewById<Button>(R.id.btnPlatform).setOnClickListener {
            callback?.platformJoin()
        }
        findViewById<Button>(R.id.btnCancelRefund).setOnClickListener {
            callback?.cancelRefund()
        }
        findViewById<Button>(R.id.btnCheckRefund).setOnClickListener {
            callback?.checkRefundStatus()
        }
        findViewById<TextView>(R.id.btnConnectToServer).setOnClickListener {
            callback?.contactWithSeller()
        }
    }
}
