/*
 * Handles confirming a sku choice from a bottom sheet for one cart row. It sends the chosen sku
 * and count, read from the selectSku ref and skuNumberMap, as an edit-cart request. On success it
 * patches the adapter list and the running totalPrice locally instead of reloading. If the sku
 * changed, the row is either replaced by a freshly built entry or merged into another row that
 * already holds the new sku. If only the count changed, the price difference is applied.
 */
package com.zenlato.app.module.cart

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.CartShop
import com.prinoza.hhw.android.R
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody

internal fun CartFragment.skuConfirmClick(
    dialog: BottomSheetDialog,
    selectSku: Ref.ObjectRef<ProductSku?>,
    cartBean: CartBean,
    skuNumberMap: MutableMap<Int, Int>,
    position: Int,
): (View) -> Unit = click@{
    // The sheet closes on every confirm, even when no request is sent.
    dialog.dismiss()
    if (selectSku.element == null) return@click
    val skuId = cartBean.skuId.toInt()
    // Same sku and same count: nothing to change
    if (skuId == selectSku.element?.skuId && cartBean.num == skuNumberMap[selectSku.element!!.skuId]) {
        return@click
    }
    // A sku with no stock is never sent.
    if (selectSku.element!!.quantity <= 0) {
        return@click
    }
    // skuId is the row's current sku and toSkuId the chosen one; they are equal when only the
    // count changed.
    val jsonObject = JsonObject().apply {
        this.addProperty("num", skuNumberMap[selectSku.element!!.skuId])
        this.addProperty("skuId", cartBean.skuId)
        this.addProperty("toSkuId", selectSku.element?.skuId)
    }
    val requestBody =
        RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
    // The success callback's argument goes to createCartBean. Failures are ignored, and a loading
    // indicator is shown.
    launchWithNonResult1(
        { storeViewModel.editCart(requestBody) },
        {
            if (skuId != selectSku.element?.skuId) {
                // Another cart entry may already hold the newly chosen sku
                val newItem =
                    cartAdapter.data.find { (it as? CartBean)?.skuId == selectSku.element!!.skuId.toLong() }
                // The old row's price is subtracted only if it was counted, which means it was
                // checked.
                if (cartBean.check) {
                    totalPrice -= cartBean.getItemPrice()
                }
                // No row holds the new sku, so a new entry replaces the old one at the same
                // position. It keeps lastItem and parent so the shop grouping stays the same.
                if (newItem == null) {
                    cartAdapter.data.removeAt(position)
                    val cartBean1 = createCartBean(cartBean.shopId, cartBean.shopName, it)
                        .apply {
                            check = true
                            lastItem = cartBean.lastItem
                            parent = cartBean.parent
                        }
                    cartAdapter.data.add(position, cartBean1)
                    cartAdapter.notifyItemChanged(
                        position,
                        listOf(
                            R.id.tvProductNumber,
                            R.id.tvProductName,
                            R.id.tvSpecification,
                            R.id.tvProductPrice,
                            R.id.ivCartProduct
                        )
                    )
                    totalPrice += cartBean1.getItemPrice()
                } else {
                    // Merge into the existing entry and drop the edited one
                    cartAdapter.remove(position)
                    // Merging adds the chosen count times the target row's price; e.g. price 5.0
                    // and count 2 adds 10.0. The shop's count then drops by one, since the edited
                    // row is gone.
                    totalPrice += (newItem as CartBean).skuPrice!! * skuNumberMap[selectSku.element!!.skuId]!!
                    // An unchecked target becomes checked, and its price is added. getItemPrice
                    // runs before num is raised, so it uses the old count.
                    if (!(newItem as CartBean).check) {
                        (newItem as CartBean).check = true
                        totalPrice += (newItem as CartBean).getItemPrice()
                    }
                    ((newItem as CartBean).num) =
                        ((newItem as CartBean).num ?: 0) + (skuNumberMap[selectSku.element!!.skuId]
                            ?: 0)
                    ((newItem as CartBean).parent as? CartShop)?.let { it.count -= 1 }
                }
                // Both sku-change paths refresh the total text and the select-all state here.
                tvTotalPrice.text = totalPrice.formatPrice()
                changeAllSelect()
            } else {
                if (cartBean.check) {
                    // Same sku on a checked row: only the difference is added; e.g. count 2 to 5
                    // at price 3.0 adds 9.0.
                    totalPrice += (skuNumberMap[selectSku.element!!.skuId]!! - (cartBean.num)!!) * cartBean.skuPrice!!
                    tvTotalPrice.text = totalPrice.formatPrice()
                    cartBean.num = skuNumberMap[selectSku.element!!.skuId]
                    cartAdapter.notifyItemChanged(position, R.id.tvProductNumber)
                } else {
                    // An unchecked row becomes checked with its new count, and its whole price is
                    // added.
                    cartBean.apply {
                        check = true
                        num = skuNumberMap[selectSku.element!!.skuId]
                    }
                    totalPrice += cartBean.getItemPrice()
                    changeAllSelect()
                }
            }
        },
        {

        }, showLoading = true
    )
}
