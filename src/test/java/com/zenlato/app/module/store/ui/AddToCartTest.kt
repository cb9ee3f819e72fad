/*
 * Checks adding to the cart from the product page's SKU sheet against the backend fixture's cart
 * state. openSkuSheet opens the product, waits for its fragment, taps the add-to-cart button and
 * waits until the sheet's SKU labels are filled. cartOf reads back one user's cart lines as SKU
 * and count pairs. One test adds a SKU and then adds the same SKU again; the other picks a SKU
 * that the sheet must refuse.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Catalog
import backend.Orders
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.open
import com.zenlato.app.module.order.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The product page's SKU sheet puts the chosen SKU and count into the cart. */
class AddToCartTest : AppTest() {

    private fun openSkuSheet(goodsId: Long): BottomSheetDialog {
        val page = open(ProductDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("good_id", goodsId))
        waitFor { page.supportFragmentManager.fragments.any { it is ProductDetailFragment && it.view != null } }
        page.findViewById<View>(R.id.btnAddCart).tap()
        // Takes the most recent dialog; if any other kind of dialog was shown after the sheet, the
        // cast fails here.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        waitFor { sheet.findViewById<LabelsView>(R.id.mLabelLayout)!!.childCount > 0 }
        return sheet
    }

    private fun cartOf(user: Long) = Orders.state.carts.filter { it.userId == user }.map { it.skuId to it.num }

    @Test
    fun theChosenSkuAndCountGoIntoTheCartAndTheCartHearsOfIt() {
        loginAs(1002)
        var heard = false
        // The observer sets heard to whatever the sheet posts on add_to_cart, so the wait below
        // ends only on a posted true.
        LiveEventBus.get<Boolean>("add_to_cart").observeForever { heard = it }
        val sheet = openSkuSheet(2001)
        // the first SKU in stock is chosen; one more piece of it
        sheet.findViewById<View>(R.id.tvAdd)!!.tap()
        assertEquals("2", sheet.findViewById<TextView>(R.id.tvProductNumber)!!.text.toString())
        sheet.findViewById<View>(R.id.btnPopupAddToCart)!!.tap()
        waitFor { heard }
        assertEquals("添加购物车成功", lastToast())
        // Count 2 is the starting 1 plus the one tap on tvAdd.
        assertEquals(listOf(20011 to 2), cartOf(1002))
        // the same SKU again adds to its line
        openSkuSheet(2001).findViewById<View>(R.id.btnPopupAddToCart)!!.tap()
        // A fresh sheet starts at count 1 again, and the cart merges it into the existing line: 2
        // + 1 = 3, still a single pair.
        waitFor { cartOf(1002) == listOf(20011 to 3) }
    }

    @Test
    fun aSkuThatMayNotJoinTheCartIsRefusedAndTheSheetStays() {
        loginAs(1002)
        Catalog.sku(20042).second.quantity = 5 // back in stock, still joinCardType 1
        val sheet = openSkuSheet(2004)
        sheet.findViewById<LabelsView>(R.id.mLabelLayout)!!.getChildAt(1).tap()
        sheet.findViewById<View>(R.id.btnPopupAddToCart)!!.tap()
        waitFor { true }
        assertEquals("该商品不可加入购物车", lastToast())
        assertTrue(sheet.isShowing)
        assertEquals(emptyList<Pair<Int, Int>>(), cartOf(1002))
    }
}
