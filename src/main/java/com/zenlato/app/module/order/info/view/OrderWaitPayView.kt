/*
 * Shows the wait-for-payment layout and routes its three buttons to the callback's pay,
 * cancelOrder and contactWithSeller handlers. While callback is null, every tap is ignored.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderWaitPayView(context: Context) : AbstractOrderView(context) {
    init {
        inflater.inflate(R.layout.layout_wait_pay, this, true)

        // Whatever its id says, this button triggers pay().
        val btnRefund: Button = findViewById(R.id.btnCheckRefund)
        btnRefund.setOnClickListener {
            callback?.pay()
        }

        val btnCancel: Button = findViewById(R.id.btnCancelRefund)
        btnCancel.setOnClickListener {
            callback?.cancelOrder()
        }

        val btnConnectToServer: TextView = findViewById(R.id.btnConnectToServer)
        btnConnectToServer.setOnClickListener {
            callback?.contactWithSeller()
        }
    }

}
