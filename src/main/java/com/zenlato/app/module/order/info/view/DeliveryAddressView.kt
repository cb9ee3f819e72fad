/*
 * Shows a delivery address panel: the base view's inflater adds the address layout as children,
 * and references to the name, phone and address text views are cached once at construction.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.widget.TextView

import com.zenlato.app.module.order.info.data.DeliveryAddress
import com.prinoza.hhw.android.R

class DeliveryAddressView(context: Context) : AbstractOrderView(context) {
    private lateinit var tvDeliveryUsername :TextView
    private lateinit var tvDeliveryPhone :TextView
    private lateinit var tvDeliveryAddress :TextView
    init {
        // attachToRoot true adds the layout under this view, so the findViewById calls below must
        // come after it.
        inflater.inflate(R.layout.layout_delivery_address, this, true)
        tvDeliveryUsername = findViewById(R.id.tvDeliveryUsername)
        tvDeliveryPhone = findViewById(R.id.tvDeliveryPhone)
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress)
    }
    fun setDeliveryAddress(deliveryAddress: DeliveryAddress) {
        tvDeliveryUsername
        throw NullPointerException()
    }
}
