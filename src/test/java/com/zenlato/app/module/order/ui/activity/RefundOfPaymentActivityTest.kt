/*
 * Drives the after-sales screen end to end: the backend fixture is given two paid orders, a refund
 * on each and an agreed answer to the first, then the order screen's right menu leads to the
 * refund list. The test checks that the later refund is listed above the earlier one, that both
 * statuses appear, and that tapping the top row passes that refund's id on.
 */
package com.zenlato.app.module.order.ui.activity

import androidx.recyclerview.widget.RecyclerView
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.order.follow
import com.zenlato.app.layOut
import com.zenlato.app.module.order.open
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The after-sales list, newest first, each leading to its refund. */
class RefundOfPaymentActivityTest : AppTest() {

    @Test
    fun theRefundsAreListedAndOneIsOpened() {
        loginAs(1002)
        // Each order is paid before its refund is asked for; lipstick is one piece of SKU 20011,
        // cable two pieces of 20041.
        val lipstick = Orders.place(1002, 20011 to 1).also { Orders.notifyPaid(it.orderId) }
        val cable = Orders.place(1002, 20041 to 2).also { Orders.notifyPaid(it.orderId) }
        val first = Orders.refundFor(lipstick)
        val second = Orders.refundFor(cable, amount = 1000)
        Orders.answerRefund(first.refundId, agree = true) // refunded

        val orders = open(OrderActivity::class.java)
        orders.right_menu.tap() // 退款/售后
        val refunds = orders.follow(RefundOfPaymentActivity::class.java)
        // A lambda rather than a value, so every use looks the list up again; before the list
        // exists the lookup gives null, which the ?. inside waitFor allows.
        val list = { refunds.findViewById<RecyclerView>(R.id.rvRefund) }
        waitFor { list()?.rows == 2 }
        val shown = list().layOut().texts()
        assertTrue(shown.indexOf("快充数据线 2米") < shown.indexOf("丝绒雾面口红"))
        assertTrue(shown.containsAll(listOf("售后中", "售后成功")))
        list().tapRow(0)
        // Row 0 is the refund made second, because the list is newest first; its id is narrowed to
        // Int because the screen reads it with getIntExtra, whose default of 0 makes a missing
        // extra fail the comparison.
        assertEquals(second.refundId.toInt(), refunds.follow(RefundInfoActivity::class.java).intent.getIntExtra("refund_id", 0))
    }
}
