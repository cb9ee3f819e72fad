/*
 * Builds a JSON body for the selected SKU and its chosen count, then posts it through the
 * fragment's storeViewModel and returns the BaseResult it gives back.
 */
package com.zenlato.app.module.store.ui

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.store.ProductSku
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class AddToCartRequest(
    private val skuNumberMap: Map<Int, Int>,
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val fragment: ProductDetailFragment
) {

    suspend operator fun invoke(): BaseResult<Any?> {
        // Throws IllegalStateException when no SKU is selected; a SKU with no entry in the count
        // map gets a null number, and a null put leaves num out of the JSON.
        val number = skuNumberMap[checkNotNull(selectSku.element).skuId]
        val jsonObject = JSONObject().apply {
            put("goodsId", fragment.goodInfo.intro.goodsId)
            put("num", number)
            put("skuId", selectSku.element?.skuId)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        return fragment.storeViewModel.addToCart(requestBody)
    }

}
