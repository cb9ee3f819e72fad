/*
 * Files refund requests for a single paid order through the app's screens. It then checks what the
 * server stored and what the refund and order screens show. Before each test, user 1002 places and
 * pays an order of one goods. form walks from the order detail through the refund-kind screen to
 * the money-only form, and chooseReason picks a reason from its popup. The tests cover a full
 * request with amount, note and photo, clamping the amount to the price paid, the need for a
 * reason, and amounts kept to the exact cent.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Common
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.follow
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.pickPhoto
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Asking for a refund of one goods of an order: kind, reason, amount and photos. */
class ApplyRefundActivityTest : AppTest() {

    private lateinit var order: backend.Order

    @Before
    fun aPaidOrder() {
        loginAs(1002)
        // One of goods 20011, marked paid on the server straight away, so each test starts from a
        // fresh paid order.
        order = Orders.place(1002, 20011 to 1).also { Orders.notifyPaid(it.orderId) }
    }

    /** From the order's detail to the refund form of its goods, money only. */
    private fun form(): ApplyRefundActivity {
        val detail = open(OrderInfoActivity::class.java, Intent().putExtra("order_id", order.orderId))
        // The list is looked up anew on each call because it may not exist yet; the wait allows
        // for null.
        val goods = { detail.findViewById<RecyclerView>(R.id.rvGood) }
        waitFor { goods()?.rows == 1 }
        goods().tapRow(0, R.id.btnApplyRefund)
        val kind = detail.follow(RefundActivity::class.java)
        // The refund-kind screen has loaded once it shows the goods' name.
        waitFor { kind.tvProductName.text.toString() == "丝绒雾面口红" }
        // refundWithoutGoods leads to the money-only form.
        kind.findViewById<View>(R.id.refundWithoutGoods).tap()
        return kind.follow(ApplyRefundActivity::class.java)
    }

    private fun ApplyRefundActivity.chooseReason(index: Int) {
        // Added to the 310 ms that tap() already waits, this puts 510 ms between this tap and the
        // previous one, past the form's 500 ms guard.
        Thread.sleep(200) // the form takes no two taps within 500 ms
        findViewById<View>(R.id.tvRefundReason).tap()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The reasons are listed in the latest popup window; tapping the row at index picks that
        // reason.
        popup.findViewById<RecyclerView>(R.id.refundReasonListView).tapRow(index)
    }

    @Test
    fun aRefundWithReasonAmountAndPhotoIsAskedForAndShown() {
        val form = form()
        assertEquals("我要退款(无需退货)", form.toolbarTitle.text.toString())
        // The amount starts at the price paid, 99.00.
        assertEquals("99.00", form.tvRefundMoney.text.toString())
        form.chooseReason(8) // 卖家发错货
        form.tvRefundMoney.setText("50.00")
        form.findViewById<EditText>(R.id.tvOptionalReason).setText("发成了豆沙色")
        val photo = pickPhoto(form.findViewById<CommentPictureListView>(R.id.refundImageListView), "wrong")
        form.findViewById<View>(R.id.btnCommitRefund).tap()
        waitFor { form.isFinishing }

        val refund = Orders.state.refunds.single()
        // Type 1 and status 1, reason 9 for the row at index 8, and 50.00 sent as 5000 cents.
        assertEquals(listOf(1, 9, 5000, 1), listOf(refund.type, refund.reason, refund.amount, refund.status))
        assertEquals("发成了豆沙色", refund.remark)
        // The refund's single image path holds exactly the bytes picked.
        assertArrayEquals(photo, Common.state.uploads[refund.imgs.single()])

        // Finishing the form starts the refund's detail screen.
        val info = form.follow(RefundInfoActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tvRefundNumber).text.toString() == refund.refundNo }
        assertEquals("售后中", info.findViewById<TextView>(R.id.tvRefundStatus).text.toString())
        assertEquals("50.00", info.findViewById<TextView>(R.id.tvRefundMoney).text.toString())
        assertEquals("卖家发错货", info.findViewById<TextView>(R.id.tvRefundReason).text.toString())
        // The cancel option is shown while the refund is in progress.
        assertTrue(info.findViewById<View>(R.id.cancelRefundLayout).isShown)
        // back on the order, the goods shows its refund
        val again = open(OrderInfoActivity::class.java, Intent().putExtra("order_id", order.orderId))
        waitFor { again.findViewById<RecyclerView>(R.id.rvGood)?.rows == 1 }
        // The goods button now reads 售后中, and tapping it opens the refund's detail.
        assertEquals("售后中", again.findViewById<RecyclerView>(R.id.rvGood).let { it.tapRow(0, R.id.btnApplyRefund); (it.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btnApplyRefund)).text.toString() })
        // The refund id reaches that screen as an int extra.
        assertEquals(refund.refundId.toInt(), again.follow(RefundInfoActivity::class.java).intent.getIntExtra("refund_id", 0))
    }

    @Test
    fun theAmountIsHeldToWhatWasPaidAndAReasonIsNeeded() {
        val form = form()
        form.tvRefundMoney.setText("500")
        // Typing 500 is clamped back to the 99.00 paid.
        assertEquals("99.00", form.tvRefundMoney.text.toString())
        form.findViewById<View>(R.id.btnCommitRefund).tap()
        // Submitting without a reason is refused with a toast and sends nothing.
        assertEquals("未选择退款类型", lastToast())
        form.chooseReason(0)
        // Waits past the 500 ms guard again before the second submit.
        Thread.sleep(200)
        form.findViewById<View>(R.id.btnCommitRefund).tap()
        waitFor { form.isFinishing }
        // The clamped 99.00 reaches the server as 9900 cents.
        assertEquals(9900, Orders.state.refunds.single().amount)
    }

    @Test
    fun theTypedAmountReachesTheServerToTheCent() {
        val form = form()
        form.chooseReason(0)
        form.tvRefundMoney.setText("38.60") // 38.60f * 100 is 3859.9999
        form.findViewById<View>(R.id.btnCommitRefund).tap()
        waitFor { form.isFinishing }
        val refund = Orders.state.refunds.single()
        // Cutting 3859.9999 down would give 3859, but the server must hold 3860.
        assertEquals(3860, refund.amount)
        val info = form.follow(RefundInfoActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tvRefundNumber).text.toString() == refund.refundNo }
        // The detail screen shows the same 38.60 that was typed.
        assertEquals("38.60", info.findViewById<TextView>(R.id.tvRefundMoney).text.toString())
    }
}
