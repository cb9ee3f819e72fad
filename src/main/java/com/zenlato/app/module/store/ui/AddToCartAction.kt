/*
 * Click handler for a SKU sheet's add-to-cart button: it refuses a SKU whose joinCardType is 1,
 * otherwise closes the sheet and hands the fragment's launcher a request, a success callback and
 * an error callback that discards failures.
 */
package com.zenlato.app.module.store.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.showToast
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class AddToCartAction(
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val dialog: BottomSheetDialog,
    private val fragment: ProductDetailFragment,
    private val skuNumberMap: Map<Int, Int>
) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        // The selection is read at click time, and a null selection is not blocked here.
        if (selectSku.element?.joinCardType == 1) {
            showToast("该商品不可加入购物车")
            return
        }
        dialog.dismiss()

        // 加入购物车
        fragment.launchWithNullResult2(
            { AddToCartRequest(skuNumberMap, selectSku, fragment)() },
            { result -> AddToCartSuccess()(result) },
            AddToCartIgnoreError
        )

    }

}
