/*
 * Covers the review screen for an order's goods, from rating and text through photo upload to
 * submit, and then checks what the backend stored. A helper puts an order into the received state
 * by setting its status directly, and a second helper opens the screen with that order's id. A
 * second test opens an order that is only paid and expects the error page along with the backend's
 * refusal toast.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import backend.Common
import backend.Orders
import backend.StoreFront
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.base.widget.ratingbar.AndRatingBar
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.pickPhoto
import com.zenlato.app.row
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Reviewing a received order: stars, text and photos, uploaded as the app does. */
class OrderCommentActivityTest : AppTest() {

    @Before
    fun login() {
        loginAs(1002)
    }

    /**
     * Only the final step is a direct field write, because this backend is not called to confirm
     * receipt.
     */
    private fun received(): backend.Order = Orders.place(1002, 20011 to 1).also {
        Orders.notifyPaid(it.orderId)
        Orders.ship(it.orderId)
        it.status = 3 // the buyer has confirmed receipt
    }

    private fun review(order: backend.Order) =
        open(OrderCommentActivity::class.java, Intent().putExtra("order_id", order.orderId))

    @Test
    fun starsTextAndAPhotoAreSubmitted() {
        val order = received()
        val page = review(order)
        // This is a lambda, so each call looks the list up again, and the first wait allows it to
        // be null before the layout exists.
        val list = { page.findViewById<RecyclerView>(R.id.rvComment) }
        waitFor { list()?.rows == 1 }
        val row = list().row(0)
        row.findViewById<AndRatingBar>(R.id.productDescRating).rating = 5f
        row.findViewById<AndRatingBar>(R.id.deliveryRatingBar).rating = 4f
        row.findViewById<AndRatingBar>(R.id.serviceRatingBar).rating = 3f
        row.findViewById<AppCompatEditText>(R.id.etEvaluate).setText("颜色很正，持久")
        // pickPhoto hands back the bytes it fed the picker, and these are later compared with what
        // the server stored.
        val photo = pickPhoto(row.findViewById<CommentPictureListView>(R.id.commentPictureListView), "lipstick")
        page.right_menu.tap() // 提交
        // The screen finishes only after a successful submit, so this wait also covers the upload
        // and the review request.
        waitFor { page.isFinishing }
        assertEquals("评价成功", lastToast())

        val written = StoreFront.state.reviews.last()
        assertEquals(2001L, written.goodsId)
        // The three bars map to the three scores in order, so 5f, 4f and 3f arrive as 5, 4 and 3.
        assertEquals(listOf(5, 4, 3), listOf(written.describeScore, written.deliveryScore, written.serviceScore))
        assertEquals("颜色很正，持久", written.text)
        assertEquals(1, written.imgs.size)
        assertTrue(written.imgs[0].startsWith("upload/7/"))
        // The stored path has to resolve to exactly the bytes that were picked, which shows the
        // image went through the upload and was not only referenced.
        assertArrayEquals(photo, Common.state.uploads[written.imgs[0]])
        // A successful review moves the order from status 3 to 4.
        assertEquals(4, order.status)
    }

    @Test
    fun anOrderNotYetReceivedCannotBeReviewed() {
        // This order is only paid and never shipped or received, so the server rejects opening a
        // review for it.
        val order = Orders.place(1002, 20011 to 1).also { Orders.notifyPaid(it.orderId) }
        val page = review(order)
        waitFor { page.supportFragmentManager.findFragmentById(R.id.multiContainer) is ErrorFragment }
        assertEquals("订单非可评论状态", lastToast())
    }
}
