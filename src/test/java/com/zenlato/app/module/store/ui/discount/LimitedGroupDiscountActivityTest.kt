/*
 * Follows a limited-time group-buy from the list through checkout to the user's own group-buys,
 * checking the backend fixture at each step. User 1002 joins group-buy 8001, which already has one
 * of its three members. After paying, the order records the group-buy as its source and the
 * group's member list gains the user.
 */
package com.zenlato.app.module.store.ui.discount

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Live
import com.google.android.material.bottomsheet.BottomSheetDialog
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.order.button
import com.zenlato.app.module.order.follow
import com.zenlato.app.module.order.open
import com.zenlato.app.row
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Limited-time group-buys: the list, joining one through checkout, then my group-buys. */
class LimitedGroupDiscountActivityTest : AppTest() {

    @Test
    fun aGroupBuyIsJoinedThroughCheckoutAtTheGroupPrice() {
        loginAs(1002)
        val page = open(LimitedGroupDiscountActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.discountListView)
        waitFor { list.rows == 1 }
        assertEquals("拼团中 1/3", list.row(0).findViewById<TextView>(R.id.tvDiscountState).text.toString())

        list.tapRow(0, R.id.tvJoinGroup)
        val checkout = page.follow(PlaceOrderActivity::class.java)
        val total = checkout.findViewById<TextView>(R.id.tvAllPrice)
        waitFor { total.text.isNotEmpty() }
        // The test expects this total for the group-buy joined here.
        assertEquals("39.00", total.text.toString())
        checkout.window.decorView.button("提交订单").tap()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.btnPay)!!.tap()
        // Payment is confirmed in the bottom sheet that submitting opens; the order appears in the
        // fixture only after that.
        waitFor { Orders.state.orders.any { it.userId == 1002L } }
        val order = Orders.state.orders.single { it.userId == 1002L }
        // fromType 2 with fromId 8001 ties the order to the group-buy that was joined.
        assertEquals(2 to 8001L, order.fromType to order.fromId)
        // The joining user is appended after the member already in the group.
        assertEquals(listOf(1003L, 1002L), Live.state.groupons.single { it.grouponId == 8001L }.members)

        page.right_menu.tap()
        val mine = page.follow(MyDiscountActivity::class.java)
        val myList = mine.findViewById<RecyclerView>(R.id.discountListView)
        waitFor { myList.rows == 1 }
        assertEquals("拼团中 2/3", myList.row(0).findViewById<TextView>(R.id.tvDiscountState).text.toString())
        // The count 2/3 reflects the join, and the join button is not shown on the user's own
        // group-buy.
        assertFalse(myList.row(0).findViewById<View>(R.id.tvJoinGroup).isShown)
    }
}
