/*
 * Follows a refund on a received order through the refund detail and history screens. The tests
 * cover cancelling the refund, a changed application, the return shipment after the shop agrees,
 * and asking the platform to step in after a refusal. Each test seeds the refund through the
 * backend's Orders helpers and then drives the screens. The info helper opens the detail by refund
 * id and waits until the refund number shown matches.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import backend.Common
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.answer
import com.zenlato.app.module.order.button
import com.zenlato.app.module.order.follow
import com.zenlato.app.module.order.followForResult
import com.zenlato.app.layOut
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.pickPhoto
import com.zenlato.app.row
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Following a refund: its history, cancelling it, the return shipment, asking the platform. */
class RefundInfoActivityTest : AppTest() {

    private lateinit var order: backend.Order

    @Before
    fun aReceivedOrder() {
        loginAs(1002)
        order = Orders.place(1002, 20011 to 1).also { Orders.notifyPaid(it.orderId); Orders.ship(it.orderId) }
    }

    private fun info(refund: backend.Refund): RefundInfoActivity {
        // The id goes in as an Int, not the Long refundId.
        val page = open(RefundInfoActivity::class.java, Intent().putExtra("refund_id", refund.refundId.toInt()))
        waitFor { page.findViewById<TextView>(R.id.tvRefundNumber).text.toString() == refund.refundNo }
        return page
    }

    private fun RefundInfoActivity.status() = findViewById<TextView>(R.id.tvRefundStatus).text.toString()

    @Test
    fun theHistoryIsShownAndTheRefundIsCancelled() {
        val refund = Orders.refundFor(order)
        val page = info(refund)
        page.findViewById<View>(R.id.consultLayout).tap()
        val history = page.follow(ConsultActivity::class.java)
        val list = { history.findViewById<RecyclerView>(R.id.mRefundListView) }
        waitFor { list().rows == 1 }
        // The first history entry shows the full 99.00 paid for the single sku 20011.
        assertTrue(list().layOut().texts().containsAll(listOf("买家发起申请", "退款金额：¥99.00,退款原因：与商家协商一致/无理由退款,退款描述：")))

        page.findViewById<View>(R.id.btnCancelRefund).tap()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { page.status() == "关闭售后" }
        assertTrue(!page.findViewById<View>(R.id.cancelRefundLayout).isShown)
        // History is kept newest first, so the cancel entry, 203, comes before the application
        // entry, 201.
        assertEquals(listOf(203, 201), refund.history.map { it.type })
        // With refundStatus back at 0 the line counts as having no refund in progress.
        assertEquals(0, refund.line.refundStatus) // the goods may be refunded again
    }

    @Test
    fun aChangedApplicationShowsInTheHistory() {
        val refund = Orders.refundFor(order)
        // Inserting at index 0 keeps the newest-first order, so the change comes out as the first
        // of the two rows.
        refund.history.add(0, backend.RefundHistory(2, 202, 1, "改为退货退款", null, null, refund.createtime))
        val history = open(ConsultActivity::class.java, Intent().putExtra("refund_id", refund.refundId.toInt()))
        val list = { history.findViewById<RecyclerView>(R.id.mRefundListView) }
        waitFor { list().rows == 2 }
        assertTrue(list().layOut().texts().containsAll(listOf("买家修改申请", "改为退货退款")))
    }

    @Test
    fun aReturnIsShippedBackOnceTheShopAgrees() {
        val refund = Orders.refundFor(order, type = 2)
        Orders.answerRefund(refund.refundId, agree = true)
        val history = open(ConsultActivity::class.java, Intent().putExtra("refund_id", refund.refundId.toInt()))
        val list = { history.findViewById<RecyclerView>(R.id.mRefundListView) }
        waitFor { list().rows == 2 }
        // Once the shop agrees to a return, the top history row carries the input for the return
        // tracking number.
        assertEquals("卖家同意申请,待买家填写物流", list().row(0).findViewById<TextView>(R.id.tvRefundTypeDesc).text.toString())
        list().tapRow(0, R.id.tvInputOrderNumber)
        val (fill, fillRequest) = history.followForResult(FillDeliveryNumberActivity::class.java)
        fill.findViewById<View>(R.id.tvDeliveryCompany).tap()
        val (carriers, carrierRequest) = fill.followForResult(SelectDeliveryCompanyActivity::class.java)
        val companies = carriers.findViewById<RecyclerView>(R.id.deliveryCompanyListView)
        // The carrier list has 14 entries, and row 7 is the one named in the comment on the next
        // line.
        assertEquals(14, companies.rows)
        companies.tapRow(7) // 顺丰
        carriers.answer(fill, carrierRequest)
        // The picked name shows as 顺丰快递, while the tracking page later shows 顺丰速运 for the same
        // carrier.
        assertEquals("顺丰快递", fill.findViewById<TextView>(R.id.tvDeliveryCompany).text.toString())
        fill.findViewById<EditText>(R.id.tvDeliveryNumber).setText("SF998877")
        fill.window.decorView.button("提交").tap()
        waitFor { fill.isFinishing }
        // The result is handed back to the history screen, which reloads and shows the new entry
        // as a third row.
        fill.answer(history, fillRequest)
        waitFor { list().rows == 3 }
        // The submission adds type 205 at the head of the history.
        assertEquals(205, refund.history.first().type)
        // the return can be followed
        val track = list().row(0).findViewById<TextView>(R.id.tvInputOrderNumber)
        assertEquals("查看物流", track.text.toString())
        track.tap()
        val delivery = history.follow(OrderDeliveryInfoActivity::class.java)
        waitFor { delivery.findViewById<TextView>(R.id.tvDeliveryNumber)?.text?.toString() == "SF998877" }
        assertEquals("顺丰速运", delivery.findViewById<TextView>(R.id.tvDeliveryName).text.toString())
    }

    @Test
    fun whenTheShopRefusesThePlatformIsAskedToStepIn() {
        val refund = Orders.refundFor(order)
        // The refusal remark is stored on the refund, and the detail page then offers the
        // platform-join button.
        Orders.answerRefund(refund.refundId, agree = false, remark = "商品已拆封")
        val page = info(refund)
        page.findViewById<View>(R.id.btnPlatformJoin).tap()
        val (join, request) = page.followForResult(PlatformJoinActivity::class.java)
        join.findViewById<AppCompatEditText>(R.id.mProofEditText).setText("未拆封，有开箱视频")
        val photo = pickPhoto(join.findViewById<CommentPictureListView>(R.id.mPictureListView), "proof")
        join.findViewById<View>(R.id.btnPlatformJoin).tap()
        waitFor { join.isFinishing }
        assertEquals("举证成功", lastToast())
        // The proof entry goes to the head of the history with type 206, the text that was typed
        // and a single uploaded image.
        val asked = refund.history.first()
        assertEquals(206, asked.type)
        assertEquals("未拆封，有开箱视频", asked.remark)
        // The single stored path has to resolve to exactly the bytes that were picked.
        assertArrayEquals(photo, Common.state.uploads[asked.imgs!!.single()])
        join.answer(page, request)
        // Once the result reaches the detail page, the platform-join button is hidden, so it
        // cannot be asked twice.
        waitFor { !page.findViewById<View>(R.id.btnPlatformJoin).isShown }
    }
}
