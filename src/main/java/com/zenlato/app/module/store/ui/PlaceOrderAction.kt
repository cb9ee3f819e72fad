/*
 * Buy-now click handler that closes the SKU sheet, asks the fragment to build a cart settlement
 * for the selected SKU and its count, and then opens PlaceOrderActivity with that settlement in
 * the settlement extra.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class PlaceOrderAction(
    private val dialog: BottomSheetDialog,
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val fragment: ProductDetailFragment,
    private val skuNumberMap: MutableMap<Int, Int>
) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        dialog.dismiss()

        // With no SKU selected, the sheet still closes but nothing else happens.
        val skuId = selectSku.element?.skuId ?: return
        // Throws IllegalStateException when the count map has no entry for this SKU.
        val number = checkNotNull(skuNumberMap[skuId])
        fragment.getCartSettlement(number, selectSku.element)

        // 前往订单信息界面
        fragment.activity?.let { activity ->
            val intent = Intent(activity, PlaceOrderActivity::class.java).putExtras("settlement" to fragment.cartSettlement)
            activity.startActivity(intent)
        }
    }

}
