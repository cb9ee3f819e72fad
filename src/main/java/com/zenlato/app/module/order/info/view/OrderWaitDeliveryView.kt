/*
 * Shows the wait-for-delivery layout and forwards a tap on its contact button to the callback's
 * contactWithSeller.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.TextView

import com.prinoza.hhw.android.R

class OrderWaitDeliveryView(context: Context) : AbstractOrderView(context) {
    init {
        inflater.inflate(R.layout.layout_wait_delivery, this, true)

        val btnConnectToServer: TextView = findViewById(R.id.btnConnectToServer)
        // If no callback has been set, the tap does nothing.
        btnConnectToServer.setOnClickListener {
            callback?.contactWithSeller()
        }

    }

}
