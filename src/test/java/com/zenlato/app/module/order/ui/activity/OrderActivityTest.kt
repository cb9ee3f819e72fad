/*
 * Drives the order list screen end to end against the in-process backend, with three orders placed
 * for the same buyer before each test: one unpaid, one paid and one shipped. The tab helper moves
 * the pager, waits for that status's list fragment and hands back its list. One test reads each
 * tab and opens a row, one pays the unpaid order from the list and one cancels it.
 */
package com.zenlato.app.module.order.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Orders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prinoza.hhw.android.R
import com.prinoza.hhw.android.wxapi.WXPayEntryActivity
import com.zenlato.app.AppTest
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.weChatAnswers
import com.zenlato.app.module.order.follow
import com.zenlato.app.layOut
import com.zenlato.app.module.order.nextStarted
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.paidResp
import com.zenlato.app.row
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import com.zenlato.app.module.order.ui.fragment.OrderListFragmentImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The order list by status, paying an unpaid order later and cancelling from the list. */
class OrderActivityTest : AppTest() {

    private lateinit var unpaid: backend.Order
    private lateinit var paid: backend.Order
    private lateinit var shipped: backend.Order

    @Before
    fun threeOrders() {
        loginAs(1002)
        // Placed first, so on the all-orders tab this is the oldest order and sits at the bottom.
        unpaid = Orders.place(1002, 20011 to 1)
        paid = Orders.place(1002, 20021 to 2).also { Orders.notifyPaid(it.orderId) }
        // Placed last, so it is listed first; ship is called only after notifyPaid.
        shipped = Orders.place(1002, 20031 to 1).also { Orders.notifyPaid(it.orderId); Orders.ship(it.orderId) }
    }

    /**
     * The tab index doubles as the list's requestOrderStatus, so index 3 selects the fragment that
     * lists status 3 orders. The wait needs both a match and isResumed, because a fragment can
     * exist before its view holds rows.
     */
    private fun OrderActivity.tab(index: Int): RecyclerView {
        findViewById<ViewPager2>(R.id.orderViewPager).currentItem = index
        waitFor { orderFragment.childFragmentManager.fragments.any { it is OrderListFragmentImpl && it.requestOrderStatus == index && it.isResumed } }
        // The waitFor above guarantees a match, so first does not throw here.
        val page = orderFragment.childFragmentManager.fragments.first { it is OrderListFragmentImpl && it.requestOrderStatus == index }
        return page.requireView().findViewById(R.id.orderListView)
    }

    @Test
    fun theTabsListTheOrdersByStatusNewestFirst() {
        val orders = open(OrderActivity::class.java)
        val all = orders.tab(0)
        waitFor { all.rows == 9 } // each order: shop, goods, total
        val shown = all.layOut().texts()
        // Newest first means the shipped order's status label comes before the paid one's, and the
        // paid one's comes before the unpaid one's.
        assertTrue(shown.indexOf("待收货") < shown.indexOf("待发货") && shown.indexOf("待发货") < shown.indexOf("待支付"))
        assertTrue(shown.containsAll(listOf("蓝牙降噪耳机", "补水保湿面膜 10片", "丝绒雾面口红", "118.00")))

        // With only the unpaid order in this tab, its three rows are that order's shop, goods and
        // total rows, and the total row carries the pay and cancel buttons.
        val toPay = orders.tab(1)
        waitFor { toPay.rows == 3 }
        assertTrue(toPay.layOut().texts().containsAll(listOf("丝绒雾面口红", "立即付款", "取消订单")))
        val toReceive = orders.tab(3)
        waitFor { toReceive.rows == 3 }
        assertTrue(toReceive.layOut().texts().containsAll(listOf("蓝牙降噪耳机", "查看物流")))
        val toReview = orders.tab(4)
        // The adapter holds one item and rows reports none, which is how the empty placeholder is
        // told apart from a real order.
        waitFor { toReview.adapter?.itemCount == 1 && toReview.rows == 0 } // the empty page
        // a row opens its order
        toPay.tapRow(1)
        // The value 0 is only the default for a missing extra, so a match proves the row passed
        // the real id.
        assertEquals(unpaid.orderId, orders.nextStarted().getLongExtra("order_id", 0))
    }

    @Test
    fun anUnpaidOrderIsPaidLaterFromTheList() {
        val orders = open(OrderActivity::class.java)
        val toPay = orders.tab(1)
        waitFor { toPay.rows == 3 }
        // Row 2 is the unpaid order's action row, and tapping this id opens the payment bottom
        // sheet read on the next line.
        toPay.tapRow(2, R.id.tvCheckRefund)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.btnPay)!!.tap() // WeChat
        // With no WeChat client the toast appears, and the app then sends the buyer to the order's
        // detail page.
        waitFor { lastToast() == "微信支付调用失败" }
        // no WeChat here: the order stays unpaid and its detail opens
        assertEquals(unpaid.orderId, orders.follow(OrderInfoActivity::class.java).orderId)
        assertEquals(0, unpaid.status)
        // The test takes chl 2 for a WeChat attempt, which is recorded even though the payment
        // never went through.
        assertEquals(2, Orders.state.payments.last().chl)

        // WeChat, had it been here, takes the payment
        Orders.notifyPaid(unpaid.orderId)
        val entry = open(WXPayEntryActivity::class.java, weChatAnswers(paidResp(unpaid.orderId, 1), WXPayEntryActivity::class.java))
        assertEquals(unpaid.orderId, entry.follow(DealSuccessActivity::class.java).intent.getLongExtra("order_id", 0))
        assertEquals(1, unpaid.status)
    }

    @Test
    fun anUnpaidOrderIsCancelledFromTheList() {
        val orders = open(OrderActivity::class.java)
        val all = orders.tab(0)
        waitFor { all.rows == 9 }
        // Nine rows at three per order put row 8 on the unpaid order's action row.
        all.tapRow(8, R.id.tvCancelOrder) // the oldest order, unpaid
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).tap()
        waitFor { unpaid.status == 8 }
        waitFor { all.layOut().texts().contains("交易关闭") }
        // the paid order above it, of the same shop, keeps its status
        assertTrue(all.layOut().texts().contains("待发货"))
        // Cancelling gives the held units of sku 20011 back to its stock.
        assertEquals(50, backend.Catalog.sku(20011).second.quantity) // back in stock
        // The row is rebuilt for the closed order, and its cancel button is no longer shown.
        assertTrue(!all.row(8).findViewById<View>(R.id.tvCancelOrder).isShown)
    }
}
