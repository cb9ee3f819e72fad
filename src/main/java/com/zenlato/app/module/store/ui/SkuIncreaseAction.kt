/*
 * Plus-button handler that raises the selected SKU's count by one, capped first by the purchase
 * limit and then by stock, and writes the result to the label and the shared count map.
 */
package com.zenlato.app.module.store.ui

import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.showToast
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class SkuIncreaseAction(
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val skuNumberMap: MutableMap<Int, Int>,
    private val tvProductNumber: TextView
) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        val currentSku = selectSku.element ?: return
        val skuId = checkNotNull(currentSku.skuId)
        var count = skuNumberMap[skuId] ?: 1
        // A null or 0 limitNum means no limit; for example, a limit of 2 with a count of 2 shows
        // the over-limit toast and stops.
        val limitNum = selectSku.element?.limitNum ?: 0
        if (limitNum > 0 && count >= limitNum) {
            showToast("超出最大限购数量")
            return
        }
        val sku = checkNotNull(selectSku.element)
        // Reaching the stock quantity ignores the press without a toast; a missing map entry
        // starts from 1, so the first press gives 2.
        if (count >= sku.quantity) return
        count++
        tvProductNumber.text = "$count"
        skuNumberMap[checkNotNull(selectSku.element?.skuId)] = count
    }

}
