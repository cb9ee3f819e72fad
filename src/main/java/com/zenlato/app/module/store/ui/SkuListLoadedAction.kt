/*
 * Callback run with the loaded SKU list that forwards the list, every view and the shared state
 * holders it was built with to initSkuSpecification unchanged. When the same count map, index and
 * selection holders are also given to the count, cart and order handlers, whatever
 * initSkuSpecification stores in them is what those handlers read at click time.
 */
package com.zenlato.app.module.store.ui

import android.widget.TextView
import com.donkingliang.labels.LabelsView
import com.zenlato.app.base.bean.store.ProductSku
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class SkuListLoadedAction(
    private val labelLayout: LabelsView, // 商品规格标签布局
    private val skuNumberMap: MutableMap<Int, Int>, // 规格商品个数
    private val lastSelectSkuIndex: Ref.IntRef,
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val btnPopupBuy: TextView, // 立即购买按钮
    private val btnPopupAddToCart: TextView, // 添加至购物车按钮
    private val tvSelectSpecification: TextView, // 请选择规格
    private val tvLimitNum: TextView, // 限购数量
    private val tvProductNumber: TextView,
    private val tvSelectProductPrice: TextView, // 价格
    private val tvRemainProduct: TextView, // 剩余的商品数量
    private val fragment: ProductDetailFragment,
    private val ivSelectProductIcon: QMUIRadiusImageView // 规格对应的商品图标
) : Lambda<Unit>(1), (List<ProductSku>) -> Unit {

    /**
     * The list goes on as selectSkuList, and an empty list is forwarded with no check here.
     */
    override fun invoke(it: List<ProductSku>) {
        initSkuSpecification(
            labelLayout = labelLayout,
            skuNumberMap = skuNumberMap,
            lastSelectSkuIndex = lastSelectSkuIndex,
            selectSku = selectSku,
            btnPopupBuy = btnPopupBuy,
            btnPopupAddToCart = btnPopupAddToCart,
            tvSelectSpecification = tvSelectSpecification,
            tvLimitNum = tvLimitNum,
            tvProductNumber = tvProductNumber,
            tvSelectProductPrice = tvSelectProductPrice,
            tvRemainProduct = tvRemainProduct,
            fragment = fragment,
            ivSelectProductIcon = ivSelectProductIcon,
            selectSkuList = it
        )
    }

}
