/*
 * Checks the delivery tracking screen opened three ways: from the list's tracking button, by order
 * id directly, and from the package list of an order split into two shipments. The shown helper
 * waits until at least one route row is drawn. Carrier names come from company ids, so 8 shows as
 * 顺丰速运 and 6 as 中通快递.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Orders
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.button
import com.zenlato.app.module.order.follow
import com.zenlato.app.layOut
import com.zenlato.app.module.order.open
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import com.zenlato.app.module.order.ui.fragment.OrderListFragmentImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** An order's delivery: carrier, number and route; several packages listed first. */
class OrderDeliveryInfoActivityTest : AppTest() {

    @Before
    fun login() {
        loginAs(1002)
    }

    private fun OrderDeliveryInfoActivity.shown(): OrderDeliveryInfoActivity {
        // The elvis binds tighter than the comparison, so a list that is not laid out yet counts
        // as 0 and the wait continues.
        waitFor { findViewById<RecyclerView>(R.id.deliveryListView)?.rows ?: 0 > 0 }
        return this
    }

    @Test
    fun aShippedOrderShowsItsCarrierNumberAndRouteFromTheList() {
        val order = Orders.place(1002, 20031 to 1).also { Orders.notifyPaid(it.orderId) }
        // ship already gives the parcel one route entry, the same one the no-route test clears, so
        // the two entries added below make three rows.
        val parcel = Orders.ship(order.orderId, companyId = 8, deliveryNo = "SF1234567890")
        Orders.addRoute(parcel.deliveryId, 4, "快件已从深圳转运中心发出", "深圳")
        Orders.addRoute(parcel.deliveryId, 6, "快递员正在派件", "广州")

        val orders = open(OrderActivity::class.java)
        // This repeats the tab lookup from the order list test inline: tab 3 is the list for
        // status 3, with the shipped order's three rows.
        orders.findViewById<ViewPager2>(R.id.orderViewPager).currentItem = 3
        waitFor { orders.orderFragment.childFragmentManager.fragments.any { it is OrderListFragmentImpl && it.requestOrderStatus == 3 && it.isResumed } }
        val list = orders.orderFragment.childFragmentManager.fragments.first { it is OrderListFragmentImpl && it.requestOrderStatus == 3 }
            .requireView().findViewById<RecyclerView>(R.id.orderListView)
        waitFor { list.rows == 3 }
        // The view with this id carries the tracking action on this row, as the comment notes.
        list.tapRow(2, R.id.tvCancelOrder) // 查看物流
        val delivery = orders.follow(OrderDeliveryInfoActivity::class.java).shown()
        assertEquals("顺丰速运", delivery.findViewById<TextView>(R.id.tvDeliveryName).text.toString())
        assertEquals("SF1234567890", delivery.findViewById<TextView>(R.id.tvDeliveryNumber).text.toString())
        // The status field follows the route added last, the one with type 6.
        assertEquals("派件", delivery.findViewById<TextView>(R.id.tvDeliveryStatus).text.toString())
        val route = delivery.findViewById<RecyclerView>(R.id.deliveryListView)
        assertEquals(3, route.rows)
        assertTrue(route.layOut().texts().containsAll(listOf("快递员正在派件", "快件已从深圳转运中心发出", "快件已被揽收")))
        delivery.findViewById<View>(R.id.tvCopyDeliveryNumber).tap()
        assertEquals("复制成功", lastToast())
    }

    @Test
    fun aParcelWithNoRouteYetShowsItsCarrierAndNumber() {
        val order = Orders.place(1002, 20031 to 1).also { Orders.notifyPaid(it.orderId) }
        // Clearing the routes of the returned parcel leaves only its carrier and number to show.
        Orders.ship(order.orderId, companyId = 8, deliveryNo = "SF1234567890").routes.clear()
        // Opening the screen directly uses the activity's own ORDER_ID key, not the order_id
        // string the other screens use.
        val delivery = open(OrderDeliveryInfoActivity::class.java, Intent().putExtra(OrderDeliveryInfoActivity.ORDER_ID, order.orderId))
        // The wait is keyed on the number, because an empty route list cannot signal that the data
        // has loaded.
        waitFor { delivery.findViewById<TextView>(R.id.tvDeliveryNumber)?.text?.toString() == "SF1234567890" }
        assertEquals("顺丰速运", delivery.findViewById<TextView>(R.id.tvDeliveryName).text.toString())
        assertEquals(0, delivery.findViewById<RecyclerView>(R.id.deliveryListView).rows)
    }

    @Test
    fun severalPackagesAreListedAndEachIsFollowed() {
        val order = Orders.place(1002, 20011 to 1, 20021 to 1).also { Orders.notifyPaid(it.orderId) }
        // Each ship call covers only the listed skus, which splits the order into two parcels, and
        // only the second one is given an explicit number.
        Orders.ship(order.orderId, companyId = 8, skuIds = listOf(20011))
        Orders.ship(order.orderId, companyId = 6, deliveryNo = "ZT555", skuIds = listOf(20021))
        val detail = open(OrderInfoActivity::class.java, Intent().putExtra("order_id", order.orderId))
        waitFor { detail.findViewById<View>(R.id.orderInfoBottomLayout)?.isShown == true }
        // For a split order, the detail page shows the first route line seen in the other tests.
        assertEquals("快件已被揽收", detail.findViewById<TextView>(R.id.tvDeliveryDesc).text.toString())
        detail.findViewById<View>(R.id.orderInfoBottomLayout).button("查看物流").tap()
        val packages = detail.follow(LookLogisticsActivity::class.java)
        val list = { packages.findViewById<RecyclerView>(R.id.rvLookLogistics) }
        // The rows run package 1, its goods, package 2, its goods, so row 2 is the second
        // package's header.
        waitFor { list()?.rows == 4 } // each package, then its goods
        assertTrue(list().layOut().texts().containsAll(listOf("包裹1", "丝绒雾面口红", "包裹2", "补水保湿面膜 10片")))
        list().tapRow(2)
        val second = packages.follow(OrderDeliveryInfoActivity::class.java).shown()
        assertEquals("中通快递", second.findViewById<TextView>(R.id.tvDeliveryName).text.toString())
        assertEquals("ZT555", second.findViewById<TextView>(R.id.tvDeliveryNumber).text.toString())
    }
}
