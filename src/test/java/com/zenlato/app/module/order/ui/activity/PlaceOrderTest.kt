/*
 * Covers checkout from the settlement screen through to payment, checking that the totals shown
 * always come from the server after each address or coupon change. It also places orders from the
 * cart and from a product's buy-now sheet, pays by WeChat or Alipay, and reaches the unpaid
 * detail, the success page or the orders list. fromCart and checkout build and open a settlement,
 * placeAndPay drives the pay sheet, and ordersOf reads the buyer's orders from the backend state.
 * The last tests check the missing-address and over-stock refusals.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Orders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prinoza.hhw.android.R
import com.prinoza.hhw.android.wxapi.WXPayEntryActivity
import com.zenlato.app.AppTest
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.weChatAnswers
import com.zenlato.app.module.order.answer
import com.zenlato.app.module.order.button
import com.zenlato.app.module.order.follow
import com.zenlato.app.module.order.followForResult
import com.zenlato.app.module.order.nextStarted
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.paidResp
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.module.order.textView
import com.zenlato.app.texts
import com.zenlato.app.module.order.ui.activity.coupon.PlaceOrderCouponActivity
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Checkout (address, coupons, totals from the server), placing the order and paying it. */
class PlaceOrderTest : AppTest() {

    /**
     * Each shop pairs a shop id with a list of skuId to count pairs, all of them strings, and the
     * first part of each pair becomes skuId.
     */
    private fun fromCart(vararg shops: Pair<String, List<Pair<String, String>>>) = CartSettlementBody(
        fromType = "4",
        shopList = shops.map { (shop, skus) -> CartSettlementBody.Shop(shopId = shop, skuList = skus.map { CartSettlementBody.Shop.Sku(num = it.second, skuId = it.first) }) }
    )

    private fun checkout(body: CartSettlementBody): PlaceOrderActivity {
        val page = open(PlaceOrderActivity::class.java, Intent().putExtra("settlement", body))
        // Both conditions are needed: rows can appear before the server's total arrives, and the
        // total field stays empty until it does.
        waitFor { (page.findViewById<RecyclerView>(R.id.rvOrder).adapter?.itemCount ?: 0) > 0 && page.findViewById<TextView>(R.id.tvAllPrice).text.isNotEmpty() }
        return page
    }

    private val PlaceOrderActivity.total get() = findViewById<TextView>(R.id.tvAllPrice).text.toString()

    /** Taps 提交订单, then pays on the sheet by WeChat or Alipay, tapping the rows by their labels. */
    private fun PlaceOrderActivity.placeAndPay(weChat: Boolean) {
        window.decorView.button("提交订单").tap()
        val sheet = (ShadowDialog.getLatestDialog() as BottomSheetDialog).window!!.decorView
        // The icons are told apart by the drawable resource they were created from, since the
        // sheet marks a choice only by icon.
        val chosen = { id: Int -> shadowOf(sheet.findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.pay_method_active }
        // WeChat is the preselected method, and this holds whichever method the caller asks for.
        assertTrue(chosen(R.id.ivWxPaySelected) && !chosen(R.id.ivALiPaySelected))
        if (!weChat) {
            (sheet.textView("支付宝").parent as View).tap()
            assertTrue(!chosen(R.id.ivWxPaySelected) && chosen(R.id.ivALiPaySelected))
        }
        sheet.button("立即付款").tap()
    }

    private fun ordersOf(user: Long) = Orders.state.orders.filter { it.userId == user }

    @Test
    fun checkoutIsRecomputedByTheServerAfterEachAddressOrCouponChange() {
        loginAs(1002)
        val page = checkout(fromCart("301" to listOf("20011" to "1"), "302" to listOf("20031" to "1")))
        // the default address; the best coupons the buyer holds: 5.00 off at the shop, 10.00 off the whole order
        assertTrue(page.findViewById<TextView>(R.id.tvDeliveryAddress).text.toString().startsWith("广东省广州市天河区"))
        // The platform coupon is taken off the whole order: 398.00 before coupons, minus 5.00 at
        // the shop, minus 10.00 here, gives 383.00.
        assertEquals("- ¥10.00", page.findViewById<TextView>(R.id.tvSelectedCoupon).text.toString())
        assertEquals("383.00", page.total)
        assertTrue(page.findViewById<RecyclerView>(R.id.rvOrder).texts().contains("- ¥5.00"))

        // another address
        page.findViewById<View>(R.id.layoutAddress).tap()
        // The pair holds the started screen and the request it answers, and answer later returns
        // the chosen result to page under that request.
        val (addresses, request) = page.followForResult(AddressListActivity::class.java)
        val list = { addresses.findViewById<RecyclerView>(R.id.rvAddress) }
        waitFor { list()?.adapter?.itemCount == 2 }
        // Row 1 is the second address, the one the next wait expects.
        list().tapRow(1)
        addresses.answer(page, request)
        waitFor { page.findViewById<TextView>(R.id.tvDeliveryAddress).text.toString().startsWith("广东省深圳市南山区") }

        // no platform coupon
        page.findViewById<View>(R.id.selectedCouponLayout).tap()
        val (coupons, couponRequest) = page.followForResult(PlaceOrderCouponActivity::class.java)
        waitFor { coupons.findViewById<RecyclerView>(R.id.couponListView).adapter!!.itemCount == 2 } // title + the one coupon
        coupons.findViewById<View>(R.id.tvNotUseCoupon).tap()
        coupons.answer(page, couponRequest)
        // Without the platform coupon the server recomputes 383.00 plus 10.00, which is 393.00.
        waitFor { page.total == "393.00" }
        assertEquals(page.getString(R.string.not_available), page.findViewById<TextView>(R.id.tvSelectedCoupon).text.toString())

        // the shop coupon, taken off and chosen again
        val rows = page.findViewById<RecyclerView>(R.id.rvOrder)
        // Row 2 holds the shop discount field in this two-shop settlement.
        rows.tapRow(2, R.id.tvStoreDiscountPrice)
        val (shopCoupons, shopRequest) = page.followForResult(PlaceOrderCouponActivity::class.java)
        val shopList = shopCoupons.findViewById<RecyclerView>(R.id.couponListView)
        waitFor { shopList.adapter!!.itemCount == 2 }
        shopCoupons.findViewById<View>(R.id.tvNotUseCoupon).tap()
        shopCoupons.answer(page, shopRequest)
        // Taking off the shop coupon as well adds 5.00, which gives 398.00.
        waitFor { page.total == "398.00" }
        rows.tapRow(2, R.id.tvStoreDiscountPrice)
        val (again, againRequest) = page.followForResult(PlaceOrderCouponActivity::class.java)
        val againList = again.findViewById<RecyclerView>(R.id.couponListView)
        waitFor { againList.adapter!!.itemCount == 2 }
        // Choosing the coupon again brings the total back to 393.00, which shows the server
        // applies whatever is currently chosen.
        againList.tapRow(1, R.id.tvUseCoupon)
        again.answer(page, againRequest)
        waitFor { page.total == "393.00" }
    }

    @Test
    fun anOrderPaidByWeChatFromTheCartShowsTheSuccessPageAndLeavesTheCart() {
        loginAs(1002)
        Orders.putInCart(1002, 20021, 1)
        Orders.putInCart(1002, 20011, 1)
        val main = open(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.mainTabLayout).getChildAt(MainLeftFragment.SHOW_INDEX_CART).tap()
        val cart = { main.findViewById<RecyclerView>(R.id.mCartListView) }
        // Two items from one shop give three cart rows, one of them the shop's.
        waitFor { cart()?.adapter?.itemCount == 3 }
        // After this tap only sku 20011 is settled, as the line check below shows, and 20021 stays
        // in the cart.
        cart().tapRow(1, R.id.ivCheck)
        main.findViewById<View>(R.id.tvCartSettle).tap()
        val page = main.follow(PlaceOrderActivity::class.java)
        waitFor { page.total == "84.00" } // 99.00 - 5.00 - 10.00
        page.placeAndPay(weChat = true)
        waitFor { ordersOf(1002).isNotEmpty() }
        val order = ordersOf(1002).single()
        assertEquals(listOf(20011), order.lines.map { it.skuId })
        // The amount is in cents, so 8400 is the 84.00 shown at checkout.
        assertEquals(8400, order.totalAmount)
        // the bought item leaves the cart, here and on the server
        waitFor { cart().adapter!!.itemCount == 2 }
        assertEquals(listOf(20021), Orders.state.carts.filter { it.userId == 1002L }.map { it.skuId })

        // with no WeChat here the app shows the order unpaid; WeChat, had it been here, takes the payment
        // and tells the server, then the app
        assertEquals(OrderInfoActivity::class.java.name, page.nextStarted().component!!.className)
        Orders.notifyPaid(order.orderId)
        // The order is marked paid before the entry activity reads the answer, so the success page
        // sees a paid order.
        val entry = open(WXPayEntryActivity::class.java, weChatAnswers(paidResp(order.orderId, 4), WXPayEntryActivity::class.java))
        val success = entry.follow(DealSuccessActivity::class.java)
        // The entry activity closes itself once it has handed over to the success page.
        assertTrue(entry.isFinishing)
        assertEquals("支付成功！", success.findViewById<TextView>(R.id.tvDealDesc).text.toString())
        assertEquals(1, order.status)
    }

    @Test
    fun withoutWeChatTheNewOrderIsShownWaitingForPayment() {
        loginAs(1002)
        val page = checkout(fromCart("302" to listOf("20041" to "2")))
        page.placeAndPay(weChat = true)
        waitFor { page.isFinishing }
        // The same failure toast as from the order list, after which the page closes and the
        // unpaid detail follows.
        assertEquals("微信支付调用失败", lastToast())
        val order = ordersOf(1002).single()
        val info = page.follow(OrderInfoActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tvOrderStatus)?.text?.toString() == "未支付" }
        assertEquals(order.orderNo, info.findViewById<TextView>(R.id.tvOrderNumber).text.toString())
        assertEquals(0, order.status)
        assertEquals(498, backend.Catalog.sku(20041).second.quantity) // held for the order
    }

    @Test
    fun anAlipayPaymentLeftUnfinishedLeadsToTheOrders() {
        loginAs(1002)
        val page = checkout(fromCart("302" to listOf("20041" to "1")))
        page.placeAndPay(weChat = false)
        waitFor { page.isFinishing }
        page.follow(OrderActivity::class.java)
        // Status 0 with payChl 1 is an unpaid order whose payment was started through Alipay.
        assertEquals(listOf(0 to 1), ordersOf(1002).map { it.status to it.payChl })
    }

    @Test
    fun buyNowFromTheProductPageChecksOutThatSku() {
        loginAs(1002)
        val product = open(com.zenlato.app.module.store.ui.ProductDetailActivity::class.java,
            Intent().putExtra("good_id", 2003L))
        waitFor { product.supportFragmentManager.fragments.any { it is com.zenlato.app.module.store.ui.ProductDetailFragment && it.view != null } }
        product.findViewById<View>(R.id.btnBuyNow).tap()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The wait lasts until the sheet has drawn the product's two spec labels, and only then is
        // buy pressed.
        waitFor { sheet.findViewById<com.donkingliang.labels.LabelsView>(R.id.mLabelLayout)!!.childCount == 2 }
        sheet.findViewById<View>(R.id.btnPopupBuy)!!.tap()
        val page = product.follow(PlaceOrderActivity::class.java)
        waitFor { page.total == "289.00" } // 299.00 with the 10.00 platform coupon
        assertTrue(page.findViewById<RecyclerView>(R.id.rvOrder).texts().contains("蓝牙降噪耳机"))
    }

    @Test
    fun placingAnOrderNeedsAnAddress() {
        loginAs(1001) // has none
        val page = checkout(fromCart("302" to listOf("20041" to "1")))
        // With no address the add-address layout shows in place of the address.
        assertTrue(page.findViewById<View>(R.id.layoutAddAddress).isShown)
        page.window.decorView.button("提交订单").tap()
        // The check happens before any order is created, as the next line shows.
        assertEquals("未选择收货地址", lastToast())
        assertTrue(ordersOf(1001).isEmpty())
    }

    @Test
    fun moreThanTheStockIsRefused() {
        loginAs(1002)
        // Thirty-one of sku 20031 exceed its stock of 30, and the whole order fails, including the
        // other shop's line.
        val page = checkout(fromCart("301" to listOf("20013" to "2"), "302" to listOf("20031" to "31")))
        page.placeAndPay(weChat = true)
        waitFor { lastToast() == "商品库存不足" }
        assertTrue(ordersOf(1002).isEmpty())
        // A refused order leaves the stock untouched.
        assertEquals(30, backend.Catalog.sku(20031).second.quantity)
    }
}
