/*
 * Drives the cart screen against backend fixture state for user 1002, whose cart holds three lines
 * across shops 301 and 302 before each test. Tests open CartActivity, wait until the list shows
 * the expected number of rows, then tap rows and dialogs. Each test checks both the shown total
 * and the server-side lines in Orders.state. With the default five rows, the list is shop 301's
 * header, its two items, then shop 302's header and its item, which is why rows 1, 2 and 4 are the
 * item rows. The last test reaches the cart through the main screen's tab instead.
 */
package com.zenlato.app.module.cart

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import backend.Orders
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.layOut
import com.zenlato.app.row
import com.zenlato.app.texts
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import androidx.viewpager2.widget.ViewPager2
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The cart, grouped by shop, with selection, totals, quantities, SKUs, deletion and settling. */
class CartTest : AppTest() {

    private lateinit var cart: CartActivity
    /**
     * A getter, so every read looks the view up again in the current cart activity.
     */
    private val list get() = cart.findViewById<RecyclerView>(R.id.mCartListView)
    private val total get() = cart.findViewById<TextView>(R.id.tvTotalPrice).text.toString()
    /**
     * Reads the server's cart rather than the screen: pairs of SKU and count for user 1002,
     * gathered as a set so that order does not matter.
     */
    private fun lines() = Orders.state.carts.filter { it.userId == 1002L }.map { it.skuId to it.num }.toSet()

    @Before
    fun fillTheCart() {
        loginAs(1002)
        Orders.putInCart(1002, 20031, 1) // shop 302, 299.00
        Orders.putInCart(1002, 20021, 1) // shop 301, 59.00
        Orders.putInCart(1002, 20011, 2) // shop 301, 99.00 each
    }

    /**
     * Opening counts as done once the adapter reports exactly rows items. The default of five is
     * the three lines plus one header per shop.
     */
    private fun openCart(rows: Int = 5) {
        cart = open(CartActivity::class.java)
        waitFor { list.adapter?.itemCount == rows }
    }

    @Test
    fun itemsAreGroupedByShopAndTheTotalFollowsWhatIsSelected() {
        openCart()
        val shown = list.layOut().texts()
        // Order is checked by position in the flattened texts: shop 301's header comes before its
        // item, and shop 301's last item comes before shop 302's header.
        assertTrue(shown.indexOf("小鹿美妆") < shown.indexOf("丝绒雾面口红") && shown.indexOf("补水保湿面膜 10片") < shown.indexOf("好物数码"))
        assertEquals("¥0.00", total)
        list.tapRow(1, R.id.ivCheck) // 2 × 99.00
        assertEquals("¥198.00", total)
        list.tapRow(0, R.id.ivCheck) // the shop row, one item already in: only the other joins
        assertEquals("¥257.00", total)
        // Unticking the 59.00 item leaves only 198.00.
        list.tapRow(2, R.id.ivCheck)
        assertEquals("¥198.00", total)
        list.tapRow(2, R.id.ivCheck) // the shop's other item: the shop is all selected
        assertEquals("¥257.00", total)
        list.tapRow(0, R.id.ivCheck) // the shop row again: none of its items
        assertEquals("¥0.00", total)
        cart.findViewById<View>(R.id.ivChooseAll).tap()
        // All three lines: 198.00 + 59.00 + 299.00 = 556.00, and the select-all box itself shows
        // as selected.
        assertEquals("¥556.00", total)
        assertTrue(cart.findViewById<View>(R.id.ivChooseAll).isSelected)
        cart.findViewById<View>(R.id.ivChooseAll).tap()
        assertEquals("¥0.00", total)
    }

    @Test
    fun aQuantityChangeGoesToTheServerAndIntoTheTotal() {
        openCart()
        list.tapRow(1, R.id.ivCheck)
        // Row 1's count dialog starts at 2, so one tap on add shows 3. After confirming, the total
        // becomes 3 × 99.00 = 297.00 once the server update comes back.
        list.tapRow(1, R.id.mEditProductNumber)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvDialogAdd).tap()
        assertEquals("3", dialog.findViewById<AppCompatEditText>(R.id.tvDialogProductNumber).text.toString())
        dialog.findViewById<View>(R.id.tvDialogConfirm).tap()
        waitFor { total == "¥297.00" }
        assertEquals(setOf(20011 to 3, 20021 to 1, 20031 to 1), lines())
        // a typed count beyond the stock is held to the stock the server reports
        list.tapRow(4, R.id.mEditProductNumber)
        val second = ShadowDialog.getLatestDialog()
        // 99 is typed straight into the field, past the stock of 30 for SKU 20031. Both the shown
        // count and the server line end at 30.
        second.findViewById<AppCompatEditText>(R.id.tvDialogProductNumber).setText("99")
        second.findViewById<View>(R.id.tvDialogConfirm).tap()
        waitFor { list.row(4).findViewById<TextView>(R.id.tvProductNumber).text.toString() == "30" }
        assertTrue(20031 to 30 in lines())
    }

    @Test
    fun aSelectedLineTypedBeyondTheStockAddsOnlyWhatItEndsWith() {
        openCart()
        list.tapRow(4, R.id.ivCheck) // 1 × 299.00, stock 30
        list.tapRow(4, R.id.mEditProductNumber)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<AppCompatEditText>(R.id.tvDialogProductNumber).setText("40")
        dialog.findViewById<View>(R.id.tvDialogConfirm).tap()
        waitFor { list.row(4).findViewById<TextView>(R.id.tvProductNumber).text.toString() == "30" }
        assertEquals("¥8970.00", total) // 30 × 299.00
    }

    @Test
    fun anotherSkuReplacesTheLine() {
        openCart()
        list.tapRow(4, R.id.tvSpecification) // 蓝牙降噪耳机 黑色
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val labels = sheet.findViewById<LabelsView>(R.id.mLabelLayout)!!
        // The labels fill in asynchronously; two SKUs are expected, and the second one is picked.
        waitFor { labels.childCount == 2 }
        labels.getChildAt(1).tap() // 白色
        // tvAdd raises the count from 1 to 2 before the line is re-added. SKU 20031 is then
        // replaced by 20032 with a count of 2, giving 2 × 299.00 = 598.00.
        sheet.findViewById<View>(R.id.tvAdd)!!.tap()
        sheet.findViewById<View>(R.id.btnPopupAddToCart)!!.tap()
        waitFor { 20031 !in lines().map { it.first } }
        assertEquals(setOf(20011 to 2, 20021 to 1, 20032 to 2), lines())
        waitFor { list.layOut().texts().contains("白色") }
        assertEquals("¥598.00", total) // the changed line is selected
    }

    @Test
    fun manageModeDeletesTheSelectedItems() {
        openCart()
        // right_menu switches the cart into managing mode, where the settle button turns into
        // delete.
        cart.findViewById<View>(R.id.right_menu).tap()
        assertEquals("删除", cart.findViewById<TextView>(R.id.tvCartSettle).text.toString())
        list.tapRow(2, R.id.ivCheck)
        list.tapRow(4, R.id.ivCheck)
        cart.findViewById<View>(R.id.tvCartSettle).tap()
        // Rows 2 and 4 hold 20021 and 20031. After confirming, only 20011 remains, and the list
        // shrinks to that shop's header and one item.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).tap()
        waitFor { lines() == setOf(20011 to 2) }
        waitFor { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun aLineBeyondItsStockLeavesTheTotalWhenManagingEnds() {
        // The line's count is raised past its stock in the backend before opening, so the cart
        // loads a line it cannot fully supply.
        Orders.state.carts.first { it.userId == 1002L && it.skuId == 20031 }.num = 40 // stock 30
        openCart()
        val manage = cart.findViewById<View>(R.id.right_menu)
        cart.findViewById<View>(R.id.ivChooseAll).tap()
        // Select-all leaves the overstocked line out: 198.00 + 59.00 = 257.00.
        assertEquals("¥257.00", total)
        manage.tap() // select-all marks the short line too while managing
        manage.tap()
        // Once managing ends, the overstocked line marked there is dropped from the total again.
        // The same holds below when it is ticked by hand while managing.
        assertEquals("¥257.00", total)
        manage.tap()
        list.tapRow(4, R.id.ivCheck)
        manage.tap()
        assertEquals("¥257.00", total)
    }

    @Test
    fun invalidItemsAreListedApartAndClearedTogether() {
        Orders.state.carts += backend.CartLine(1002, 99999, 1) // a SKU the shop has since removed
        openCart(rows = 7)
        // The row at index 5 comes right after the five valid rows and has view type -2. The
        // removed SKU's line follows it, making seven rows.
        assertEquals(-2, list.adapter!!.getItemViewType(5))
        list.tapRow(5, R.id.tvDeleteAllInvalid)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).tap()
        waitFor { lines().none { it.first == 99999 } }
        // Once the invalid items are cleared, the list is back to the five valid rows.
        waitFor { list.adapter!!.itemCount == 5 }
    }

    @Test
    fun settlingTakesTheSelectedItemsToCheckout() {
        openCart()
        list.tapRow(1, R.id.ivCheck)
        list.tapRow(4, R.id.ivCheck)
        cart.findViewById<View>(R.id.tvCartSettle).tap()
        // Settling starts the order screen rather than calling the server, so the test reads the
        // Intent Robolectric recorded.
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(PlaceOrderActivity::class.java.name, next.component!!.className)
        val body = next.getParcelableExtra<CartSettlementBody>("settlement")!!
        assertEquals("4", body.fromType)
        // The body groups the selected SKUs by shop id, with ids and counts as strings: 20011 with
        // 2 under 301 and 20031 with 1 under 302. The unselected 20021 is absent.
        assertEquals(mapOf("301" to listOf("20011" to "2"), "302" to listOf("20031" to "1")),
            body.shopList!!.associate { s -> s.shopId to s.skuList!!.map { it.skuId to it.num } })
    }

    @Test
    fun theCartTabReloadsWhenSomethingIsAddedElsewhere() {
        val main = open(MainActivity::class.java)
        (main.findViewById<ViewGroup>(R.id.mainTabLayout)).getChildAt(MainLeftFragment.SHOW_INDEX_CART).tap()
        val tab = { main.findViewById<RecyclerView>(R.id.mCartListView) }
        waitFor { tab()?.adapter?.itemCount == 5 }
        // The backend change alone does not refresh the tab; the post on add_to_cart makes it
        // reload. Six rows rather than seven shows that 20041 joins a shop already listed, so no
        // new header is added.
        Orders.putInCart(1002, 20041, 1)
        LiveEventBus.get<Boolean>("add_to_cart").post(true)
        waitFor { tab()!!.adapter!!.itemCount == 6 }
    }
}
