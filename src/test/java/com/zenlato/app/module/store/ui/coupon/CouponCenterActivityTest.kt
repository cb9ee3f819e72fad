/*
 * Checks the coupon centre for user 1003: three coupons are offered, the second is claimed, which
 * opens its goods, and then it is claimed again. The backend fixture's user coupons are read
 * directly to see that only one claim was recorded.
 */
package com.zenlato.app.module.store.ui.coupon

import androidx.recyclerview.widget.RecyclerView
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.lastToast
import com.zenlato.app.layOut
import com.zenlato.app.module.order.nextStarted
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import com.zenlato.app.module.store.ui.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The coupon centre: claim a coupon, which leads to its goods. */
class CouponCenterActivityTest : AppTest() {

    @Test
    fun aClaimedCouponLeadsToItsGoodsAndCannotBeClaimedTwice() {
        loginAs(1003)
        val page = open(CouponCenterActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.couponListView)
        // the coupons still to be had that are not a live room's (the expired one left out)
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(true, list.layOut().texts().contains("丝绒雾面口红"))

        list.tapRow(1, R.id.btnGetCoupon)
        waitFor { lastToast() == "领取成功" }
        // Row 1 is coupon 6002, the first claim this user has made.
        assertEquals(listOf(6002), Orders.state.userCoupons.filter { it.userId == 1003L }.map { it.couponId })
        // A successful claim also starts the goods screen, here for goods 2001.
        page.nextStarted().let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals(2001L, it.getLongExtra("good_id", 0))
        }

        list.tapRow(1, R.id.btnGetCoupon)
        waitFor { lastToast() == "已经领取过了" }
        // The second tap is refused, so the count stays at one.
        assertEquals(1, Orders.state.userCoupons.count { it.userId == 1003L })
    }
}
