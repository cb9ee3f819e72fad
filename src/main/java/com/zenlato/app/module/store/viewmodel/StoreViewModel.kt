/*
 * Wraps the store's remote calls for home page, goods, SKUs, comments, shops, coupons, cart and
 * settlement as suspend functions. Each one switches to Dispatchers.IO and returns whatever the
 * API call returns, so callers must run inside a coroutine but can call from the main thread. All
 * calls go through storeApi from BaseModel, except getCoupon, which uses liveApi.
 */
package com.zenlato.app.module.store.viewmodel

import com.google.gson.JsonObject
import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.bean.order.CartSettlementBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class StoreViewModel : BaseModel() {

    suspend fun storeHomeInfoAsyncV2() = withContext(Dispatchers.IO) {
        storeApi.storeHomeInfoAsyncV2()
    }

    suspend fun goodInfoAsync(goodId: Long, time: Int = 0, flowSessionId: Int = 0) =
        withContext(Dispatchers.IO) {
            storeApi.goodInfoAsync(
                goodId
            )
        }

    suspend fun cartSettlement(settlementBody: CartSettlementBody) = withContext(Dispatchers.IO) {
        storeApi.cartSettlement(settlementBody)
    }

    /**
     * index is passed through unchanged and len defaults to 10, so loadMoreDataAsync(20) asks for
     * index 20 with length 10.
     */
    suspend fun loadMoreDataAsync(
        index: Int,
        len: Int = 10
    ) = withContext(Dispatchers.IO) {
        storeApi.loadStoreHomeGoodsAsync(index, len)
    }

    /**
     * The nullable activityId and idxGoodsId are forwarded as given, with no defaults, unlike
     * skuOfCart.
     */
    suspend fun skuOfGoodAsync(
        goodsId: Long,
        activityId: Int?,
        idxGoodsId: Int?,
        type: Int
    ) = withContext(Dispatchers.IO) {
        storeApi.skuOfGoodAsync(goodsId, activityId, idxGoodsId, type)
    }

    suspend fun commentList(goodId: Long, page: Int) = withContext(Dispatchers.IO) {
        storeApi.commentList(goodId, page)
    }

    suspend fun shopInfo(shopId: Long) = withContext(Dispatchers.IO) {
        storeApi.shopInfo(shopId)
    }

    suspend fun shopGoods(shopId: Long, pageIndex: Int) = withContext(Dispatchers.IO) {
        storeApi.shopGoods(shopId, pageIndex)
    }

    suspend fun classifyGoodsAsync(classifyId: Long, pageIndex: Int) = withContext(Dispatchers.IO) {
        // Only classifyId and pageIndex are set; the other five filter arguments are always sent
        // as null.
        storeApi.classifyGoodsAsync(classifyId, null, null, null, pageIndex, null, null)
    }

    /**
     * true selects the user's own discount list, and false selects the general list.
     */
    suspend fun discountListAsync(myDiscount: Boolean) = withContext(Dispatchers.IO) {
        if (myDiscount) {
            storeApi.myDiscountListAsync()
        } else {
            storeApi.discountListAsync()
        }
    }

    suspend fun couponList(type: Int, startIndex: Int) =
        withContext(Dispatchers.IO) { storeApi.couponList(type, startIndex) }

    /**
     * This is the only call here that goes through liveApi instead of storeApi.
     */
    suspend fun getCoupon(couponId: Int) = withContext(Dispatchers.IO) {
        liveApi.getCoupon(couponId)
    }

    suspend fun couponListOfGood(goodsId: Int, shopId: Int) = withContext(Dispatchers.IO) {
        storeApi.couponListOfGood(goodsId, shopId)
    }

    suspend fun cartList() = withContext(Dispatchers.IO) { storeApi.cartList() }

    suspend fun addToCart(body: RequestBody) = withContext(Dispatchers.IO) {
        storeApi.addToCart(body)
    }

    suspend fun editCart(requestBody: RequestBody) = withContext(Dispatchers.IO) {
        storeApi.editCart(requestBody)
    }

    /**
     * When only goodsId is given, activityId is sent as 0 and idxGoodsId as null.
     */
    suspend fun skuOfCart(goodsId: Long, activityId: Int? = 0, idxGoodsId: Int? = null) =
        withContext(Dispatchers.IO) {
            storeApi.skuOfCart(goodsId, activityId, idxGoodsId)
        }

    suspend fun deleteAllInvalid(idStr: String) = withContext(Dispatchers.IO) {
        // Builds a JSON body of the form {"skuIdStr": idStr}, with idStr sent exactly as the
        // caller formatted it.
        val json = JsonObject()
        json.addProperty("skuIdStr", idStr)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString())
        storeApi.deleteAllInvalid(requestBody)
    }

    suspend fun shopInfoInChat(groupId: String) = withContext(Dispatchers.IO) {
        storeApi.shopInfoInChat(groupId)
    }

}
