/*
 * Checks the coupon list of user 1002 after a live-room coupon is received: the valid coupons in
 * shop groups, where each row's use button leads, and the expired coupon kept on a separate
 * screen. Rows 3 and 4 are tapped after the order of the coupon labels is asserted, so their
 * positions follow from that order and from the group titles above them.
 */
package com.zenlato.app.module.order.ui.activity.coupon

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.order.follow
import com.zenlato.app.layOut
import com.zenlato.app.module.order.nextStarted
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import com.zenlato.app.module.store.ui.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** My coupons, grouped by shop, each leading to its goods or its live room; the expired ones apart. */
class CouponActivityTest : AppTest() {

    @Test
    fun validCouponsLeadToTheirGoodsOrRoomAndExpiredOnesAreApart() {
        loginAs(1002)
        Orders.receiveCoupon(1002, 6004) // claimed in live room 501
        val page = open(CouponActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.couponListView)
        // the platform's group and shop 301's, each under its title
        waitFor { list.adapter!!.itemCount == 5 }
        val shown = list.layOut().texts()
        // Only coupon labels and the live-room tag are kept from the shown texts, so the assertion
        // checks their top-to-bottom order and nothing else.
        assertEquals(listOf("满50减10", "满99减5", "直播间专享"), shown.filter { it.startsWith("满") || it == "直播间专享" })
        assertEquals(true, shown.contains("平台券"))
        assertFalse(shown.contains("满10减2"))

        // Row 4 is the live-room coupon, so its use button opens the watch screen for room 501
        // rather than a product.
        list.tapRow(4, R.id.tvUseCoupon)
        page.nextStarted().let {
            assertEquals(LiveWatchActivity::class.java.name, it.component!!.className)
            assertEquals(501L, it.getLongExtra("room", 0))
        }
        list.tapRow(3, R.id.tvUseCoupon)
        page.nextStarted().let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals(2001L, it.getLongExtra("good_id", 0))
        }

        page.findViewById<View>(R.id.invalidCouponBtn).tap()
        val expired = page.follow(InvalidCouponActivity::class.java)
        val expiredList = expired.findViewById<RecyclerView>(R.id.couponListView)
        waitFor { expiredList.adapter!!.itemCount == 2 }
        assertEquals(true, expiredList.layOut().texts().contains("满10减2"))
    }
}
