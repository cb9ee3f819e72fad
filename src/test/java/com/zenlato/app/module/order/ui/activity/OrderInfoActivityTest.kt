/*
 * Checks the order detail page for orders in several states: the unpaid countdown, address, goods
 * and amounts, copying the order number and contacting the seller. It also covers cancelling, an
 * Alipay attempt that is never finished, and confirming receipt through to the success and review
 * pages. A last test leaves two seconds of pay time and drops the session, so the reload when the
 * time runs out fails. The detail helper opens by order_id and waits until the status text is
 * filled, and the two extension properties read that status and the action button row.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Orders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.lastToast
import com.zenlato.app.module.chat.chat.ChatActivity
import com.zenlato.app.module.order.button
import com.zenlato.app.module.order.follow
import com.zenlato.app.layOut
import com.zenlato.app.module.order.nextStarted
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.tap
import com.zenlato.app.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An order's detail; cancelling it, paying it from there and confirming receipt. */
class OrderInfoActivityTest : AppTest() {

    @Before
    fun login() {
        loginAs(1002)
    }

    private fun detail(order: backend.Order): OrderInfoActivity {
        val page = open(OrderInfoActivity::class.java, Intent().putExtra("order_id", order.orderId))
        // A non-empty status is the sign that the detail request has come back.
        waitFor { page.findViewById<TextView>(R.id.tvOrderStatus)?.text?.isNotEmpty() == true }
        return page
    }

    private val OrderInfoActivity.status get() = findViewById<TextView>(R.id.tvOrderStatus).text.toString()
    private val OrderInfoActivity.actions get() = findViewById<ViewGroup>(R.id.orderInfoBottomLayout)

    @Test
    fun theDetailShowsStatusCountdownAddressGoodsAndAmounts() {
        val order = Orders.place(1002, 20011 to 2)
        val page = detail(order)
        assertEquals("未支付", page.status)
        // Either 29 or 30 minutes is accepted, because a second can pass between placing the order
        // and reading the countdown.
        assertTrue(Regex("00:(29|30):\\d\\d").matches(page.findViewById<TextView>(R.id.tvOrderContent).text))
        assertEquals("广东省广州市天河区天河路100号3栋502", page.findViewById<TextView>(R.id.tvDeliveryAddress).text.toString())
        assertEquals("阿强", page.findViewById<TextView>(R.id.tvDeliveryUsername).text.toString())
        assertEquals("小鹿美妆", page.findViewById<TextView>(R.id.tvStoreName).text.toString())
        assertTrue(page.findViewById<RecyclerView>(R.id.rvGood).layOut().texts().contains("丝绒雾面口红"))
        // Two of sku 20011 at 99.00 each give 198.00, with no coupon applied by Orders.place.
        assertEquals("198.00", page.findViewById<TextView>(R.id.tvPayPrice).text.toString())
        assertEquals(order.orderNo, page.findViewById<TextView>(R.id.tvOrderNumber).text.toString())

        page.findViewById<View>(R.id.tvCopyOrderNumber).tap()
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(order.orderNo, clip.getItemAt(0).text.toString())
        assertEquals("复制成功", lastToast())

        // the seller's customer service
        page.actions.button("联系卖家").tap()
        // The chat screen is started asynchronously, so nextStarted is only read after something
        // has been queued.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val chat = page.nextStarted()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The shop id is passed as a string, and 301 is the shop that sells sku 20011.
        assertEquals("301", chat.getStringExtra("shop_id"))
        assertEquals(order.orderNo, chat.getStringExtra("order_no"))
    }

    @Test
    fun anUnpaidOrderIsCancelledAndShownClosed() {
        val order = Orders.place(1002, 20011 to 2)
        val page = detail(order)
        page.actions.button("取消订单").tap()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).tap()
        waitFor { page.status == "交易关闭" }
        assertEquals(8, order.status)
        assertEquals(50, backend.Catalog.sku(20011).second.quantity)
        // only the closed order's actions remain
        assertEquals(1, page.actions.childCount)
        assertTrue(page.actions.texts().none { it == "立即支付" || it == "取消订单" })
    }

    @Test
    fun anAlipayPaymentLeftUnfinishedKeepsTheOrderUnpaid() {
        val order = Orders.place(1002, 20041 to 1)
        val page = detail(order)
        page.actions.button("立即支付").tap()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.layoutAliPay)!!.performClick()
        // The Alipay row is selected before paying, so the payment is recorded with chl 1 and not
        // WeChat's chl 2.
        sheet.findViewById<View>(R.id.btnPay)!!.tap()
        waitFor { Orders.state.payments.any { it.chl == 1 && order.orderId in it.orderIds } }
        waitFor { true }
        // Even though a payment record exists, nothing is started, because the Alipay flow never
        // reports that it finished.
        assertEquals(null, shadowOf(page).peekNextStartedActivity()) // no success page
        assertEquals(0, order.status)
        assertEquals("未支付", page.status)
    }

    @Test
    fun receiptIsConfirmedThenTheOrderWaitsForItsReview() {
        val order = Orders.place(1002, 20031 to 1).also { Orders.notifyPaid(it.orderId); Orders.ship(it.orderId) }
        val page = detail(order)
        assertEquals("待收货", page.status)
        page.actions.button("确认收货").tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).tap()
        // The success page opens only after the confirm request succeeds, so the wait runs first.
        val done = run { waitFor { shadowOf(page).peekNextStartedActivity() != null }; page.follow(DealSuccessActivity::class.java) }
        assertEquals(3, order.status)
        assertEquals("交易成功", done.findViewById<TextView>(R.id.tvDealDesc).text.toString())
        // The review button passes the same order_id on to the review screen.
        done.findViewById<View>(R.id.btnComment).tap() // 立即评价
        assertEquals(order.orderId, done.follow(OrderCommentActivity::class.java).intent.getLongExtra("order_id", 0))
    }

    @Test
    fun aDetailThatCannotBeReloadedShowsTheErrorPage() {
        val order = Orders.place(1002, 20041 to 1)
        // createdAt is in milliseconds while PAY_SECONDS is in seconds, hence the times 1000, and
        // moving creation back makes the countdown run out soon after the page opens.
        order.createdAt -= (Orders.PAY_SECONDS - 2) * 1000 // two seconds left to pay
        val page = detail(order)
        // the session ends meanwhile; when the time is up the detail reloads, and fails
        synchronized(Accounts.state) { Accounts.state.accessTokens.clear() }
        waitFor { page.supportFragmentManager.findFragmentById(R.id.multiContainer) is ErrorFragment }
    }
}
