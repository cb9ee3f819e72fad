/*
 * Shows the closed-order layout, using AbstractOrderView's inflater and callback, and sends a tap
 * on its contact button to contactWithSeller when a callback is set.
 */
package com.zenlato.app.module.order.ui

import android.content.Context
import android.widget.TextView

import com.zenlato.app.module.order.info.view.AbstractOrderView
import com.prinoza.hhw.android.R

class OrderClosedView(context: Context) : AbstractOrderView(context) {

    init {
        inflater.inflate(R.layout.layout_closed, this, true)

        val btnConnectToServer: TextView = findViewById(R.id.btnConnectToServer)
        btnConnectToServer.setOnClickListener {
            callback?.contactWithSeller()
        }
    }
}
