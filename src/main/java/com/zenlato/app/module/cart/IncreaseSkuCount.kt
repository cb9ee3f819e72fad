/*
 * Builds a click handler that raises the selected sku's count by one, writing the new value to the
 * text view and the per-sku map.
 */
package com.zenlato.app.module.cart

import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.showToast
import kotlin.jvm.internal.Ref

internal fun increaseSkuCount(
    selectSku: Ref.ObjectRef<ProductSku?>,
    skuNumberMap: MutableMap<Int, Int>,
    tvProductNumber: TextView,
): (View) -> Unit = {
    selectSku.element?.let {
        // A missing map entry starts from 1.
        val num = skuNumberMap[it.skuId] ?: 1
        // A limit of 0 or less means no purchase limit is checked.
        val limitNum = selectSku.element?.limitNum ?: 0
        when {
            limitNum > 0 && num >= limitNum -> "超出最大限购数量".showToast()
            // At the stock quantity the click does nothing, with no message; e.g. quantity 3 and
            // count 3 stays 3.
            num >= selectSku.element!!.quantity -> Unit
            else -> {
                val num1 = num + 1
                tvProductNumber.text = num1.toString()
                skuNumberMap[selectSku.element!!.skuId] = num1
            }
        }
    }
}
