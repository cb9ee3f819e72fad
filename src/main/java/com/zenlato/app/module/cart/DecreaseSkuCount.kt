/*
 * Builds a click handler that lowers the selected sku's count by one, writing the new value to
 * both the count text and the shared per-sku map.
 */
package com.zenlato.app.module.cart

import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.store.ProductSku
import kotlin.jvm.internal.Ref

internal fun decreaseSkuCount(
    selectSku: Ref.ObjectRef<ProductSku?>,
    skuNumberMap: MutableMap<Int, Int>,
    tvProductNumber: TextView,
): (View) -> Unit = {
    selectSku.element?.let {
        // A missing map entry counts as 1, so the count never drops below 1.
        val num = skuNumberMap[it.skuId] ?: 1
        if (num > 1) {
            val num1 = num - 1
            tvProductNumber.text = num1.toString()
            skuNumberMap[selectSku.element!!.skuId] = num1
        }
    }
}
