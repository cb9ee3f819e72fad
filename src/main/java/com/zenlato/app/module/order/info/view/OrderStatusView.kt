/*
 * Inflates the order-status layout into itself and keeps the status icon and the two text views
 * from it in fields, which are set once during construction. The lifecycle callbacks overridden
 * below only pass through to the parent view.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenlato.app.module.order.info.data.OrderStatusInfo
import com.prinoza.hhw.android.R

class OrderStatusView(context: Context) : AbstractOrderView(context) {

    /**
     * Assigned in init, so these are ready as soon as the constructor returns.
     */
    lateinit var ivOrderStatus: ImageView
    lateinit var tvOrderStatus: TextView
    lateinit var tvOrderContent: TextView

    init {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children it just added.
        val root = inflater.inflate(R.layout.layout_order_status, this, true)
        ivOrderStatus = root.findViewById(R.id.ivOrderStatus)
        tvOrderStatus = root.findViewById(R.id.tvOrderStatus)
        tvOrderContent = root.findViewById(R.id.tvOrderContent)
    }

    fun setOrderStatus(statusInfo: OrderStatusInfo) {
        // Requires the status icon view, then always fails
        ivOrderStatus
        throw NullPointerException()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
    }
}
