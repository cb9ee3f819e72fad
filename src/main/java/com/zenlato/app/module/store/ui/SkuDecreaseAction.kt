/*
 * Minus-button handler that lowers the selected SKU's count by one, never below 1, and writes the
 * new value to both the count label and the shared count map.
 */
package com.zenlato.app.module.store.ui

import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.store.ProductSku
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class SkuDecreaseAction(
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val skuNumberMap: MutableMap<Int, Int>,
    private val tvProductNumber: TextView
) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        val currentSku = selectSku.element ?: return
        val skuId = checkNotNull(currentSku.skuId)
        // A missing map entry counts as 1, so pressing minus on an untouched SKU does nothing; for
        // example, a stored 3 becomes 2.
        var count = skuNumberMap[skuId] ?: 1
        if (count <= 1) return
        count--
        tvProductNumber.text = "$count"
        skuNumberMap[checkNotNull(selectSku.element?.skuId)] = count
    }

}
