/*
 * Forwards the skuList of a received ResponseCartSku, together with the captured label view, text
 * views, image, fragment, cart item and shared state, to
 * CartFragment.showSpecificationInitSkuSpecification. The map and the Ref holders are shared
 * objects, so any change the call makes to them is seen by every holder of the same references.
 */
package com.zenlato.app.module.cart

import android.widget.TextView
import com.donkingliang.labels.LabelsView
import com.zenlato.app.base.bean.order.ResponseCartSku
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.module.cart.bean.CartBean
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/** From class: CartFragment */
internal class CartFragmentShowSpecification6(
    private val mLabelLayout: LabelsView?,
    private val skuNumberMap: MutableMap<Int, Int>,
    private val lastSelectSkuIndex: Ref.IntRef,
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val btnPopupBuy: TextView?,
    private val tvSelectSpecification: TextView,
    private val tvProductNumber: TextView,
    private val tvSelectProductPrice: TextView,
    private val tvRemainProduct: TextView,
    private val fragment: CartFragment,
    private val ivSelectProductIcon: QMUIRadiusImageView,
    private val cartBean: CartBean
) : Lambda<Unit>(1),
    (ResponseCartSku) -> Unit {
    override fun invoke(it: ResponseCartSku) {
        // Only it.skuList comes from the response. Every other argument is the value captured at
        // construction, passed on in the same order.
        CartFragment.showSpecificationInitSkuSpecification(
            this.mLabelLayout,
            skuNumberMap,
            lastSelectSkuIndex,
            selectSku,
            this.btnPopupBuy,
            this.tvSelectSpecification,
            this.tvProductNumber,
            this.tvSelectProductPrice,
            this.tvRemainProduct,
            this.fragment,
            this.ivSelectProductIcon,
            this.cartBean,
            it.skuList
        )
    }
}
