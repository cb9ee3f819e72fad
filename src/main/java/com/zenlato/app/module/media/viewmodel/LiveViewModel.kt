/*
 * Wraps the live-streaming backend calls in suspend functions. Each one moves onto Dispatchers.IO,
 * makes one API call and returns its BaseResult unchanged. Most methods forward to liveApi; a few
 * go to storeApi, orderApi, commonApi or followAsyncBody. Only giftSettle, addDiscountAsync and
 * liveCharge build their own request; the first two build a JSON string and turn it into a
 * RequestBody with the toRequestBody helper. The class declares no fields of its own, so any call
 * order, such as entering a room before exiting it, is up to callers.
 */
package com.zenlato.app.module.media.viewmodel

import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.CheckLiveResult
import com.zenlato.app.base.bean.CreateRoomResult
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.LivePushUrl
import com.zenlato.app.base.bean.MobileVerifyResult
import com.zenlato.app.base.bean.SendVerifyMobileResult
import com.zenlato.app.base.bean.VerifyFaceResult
import com.zenlato.app.base.bean.VerifyNameResult
import com.zenlato.app.base.bean.media.CloseLiveResult
import com.zenlato.app.base.bean.media.JoinLiveFanGroup
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.media.LiveFanBrand
import com.zenlato.app.base.bean.media.LiveFanData
import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.bean.media.LiveLevelRule
import com.zenlato.app.base.bean.media.LiveRoomHistoryInfo
import com.zenlato.app.base.bean.mine.FollowResult
import com.zenlato.app.base.bean.mine.GiftPresentResult
import com.zenlato.app.base.bean.mine.UserRemain
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.entity.LiveRoom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.zenlato.app.base.bean.RechargeCoinRequest
import com.zenlato.app.base.bean.order.CreateOrderModel
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Wraps a JSON string in an OkHttp RequestBody with the JSON media type and UTF-8 charset. Being
 * private to the file, it is used here only by giftSettle and addDiscountAsync.
 */
private fun String.toRequestBody(): RequestBody =
    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this)

/**
 * Every method suspends the caller until the response arrives. Because each one switches to
 * Dispatchers.IO itself, callers can launch them from a main-thread coroutine scope.
 */
class LiveViewModel : BaseModel() {

    // pageCount defaults to 10 items per page when the caller passes only the page index.
    suspend fun liveRoomListAsync(pageIndex: Int, pageCount: Int = 10): BaseResult<List<LiveRoom>> =
            withContext(Dispatchers.IO) { liveApi.liveRoomListAsync(pageIndex, pageCount) }

    suspend fun sendVerifyMobileAsync(): BaseResult<SendVerifyMobileResult> =
            withContext(Dispatchers.IO) { liveApi.sendVerifyMobileAsync() }

    // The arguments are reordered here: callers pass the code first, but the API takes codeId and
    // then code, so keep this swap in step if either signature changes.
    suspend fun verifyMobileAsync(code: String, codeId: Int): BaseResult<MobileVerifyResult> =
            withContext(Dispatchers.IO) { liveApi.verifyMobileAsync(codeId, code) }

    // verifyId goes first to the API, ahead of name and card, which is the reverse of this
    // method's parameter order.
    suspend fun verifyIDCardAsync(name: String, card: String, verifyId: Long): BaseResult<VerifyNameResult> =
            withContext(Dispatchers.IO) { liveApi.verifyIDCardAsync(verifyId, name, card) }

    suspend fun verifyFaceAsync(verifyId: Long): BaseResult<VerifyFaceResult> =
            withContext(Dispatchers.IO) { liveApi.verifyFaceAsync(verifyId) }

    suspend fun productListAsync(shopId: Long, start: Int): BaseResult<List<StoreHomeInfo.Good>> = withContext(Dispatchers.IO) { liveApi.productListAsync(shopId, start) }

    suspend fun bindProductToLiveRoomAsync(goodsId: Long, roomId: Long): BaseResult<Any> = withContext(Dispatchers.IO) { liveApi.bindProductToLiveRoomAsync(goodsId, roomId) }

    suspend fun pushUrlAsync(img: String, title: String): BaseResult<LivePushUrl> = withContext(Dispatchers.IO) { liveApi.livePushUrlAsync(img, title) }

    suspend fun createRoomSuccessAsync(roomId: Long): BaseResult<CreateRoomResult> = withContext(Dispatchers.IO) { liveApi.createRoomSuccessAsync(roomId) }

    suspend fun closeLiveRoomAsync(roomId: Long): BaseResult<CloseLiveResult> = withContext(Dispatchers.IO) { liveApi.closeLiveRoomAsync(roomId) }

    suspend fun enterLiveRoomAsync(roomId: Long): BaseResult<EnterRoomResult> = withContext(Dispatchers.IO) { liveApi.enterLiveRoomAsync(roomId) }

    suspend fun exitLiveRoomAsync(roomId: Long): BaseResult<Any> = withContext(Dispatchers.IO) { liveApi.exitLiveRoomAsync(roomId) }

    suspend fun dianzanAsync(roomId: Long, count: Int): BaseResult<Any> = withContext(Dispatchers.IO) { liveApi.dianzanAsync(roomId, count) }

    // Passes the fixed value 2 to commonApi.bannerAsync, so callers cannot ask for any other value
    // through this method.
    suspend fun bannerListAsync(): BaseResult<List<StoreHomeInfo.BannerData>> = withContext(Dispatchers.IO) { commonApi.bannerAsync(2) }

    // followAsyncBody takes the flag before the user id, the reverse of this method's parameters.
    suspend fun followAsync(userId: Long, follow: Boolean): BaseResult<FollowResult> = withContext(Dispatchers.IO) { followAsyncBody(follow, userId) }

    suspend fun liveRoomProductListAsync(roomId: Long): BaseResult<List<LiveExplainGood>> = withContext(Dispatchers.IO) { liveApi.liveRoomProductListAsync(roomId) }
    // Takes the same room id as liveRoomProductListAsync but calls a separate endpoint whose items
    // parse as LiveExplainGood1 rather than LiveExplainGood.
    suspend fun liveRoomProductListAsync1(roomId: Long): BaseResult<List<LiveExplainGood1>> = withContext(Dispatchers.IO) { liveApi.liveRoomProductListAsync1(roomId) }

    suspend fun giftListAsync(): BaseResult<List<LiveGift>> = withContext(Dispatchers.IO) { liveApi.giftListAsync() }

    suspend fun remainAsync(): BaseResult<UserRemain> = withContext(Dispatchers.IO) { liveApi.remainAsync() }

    // Sends a body the caller has already built; giftSettle is the variant that builds the body
    // from ids.
    suspend fun giftPresentAsync(body: RequestBody): BaseResult<GiftPresentResult> = withContext(Dispatchers.IO) { liveApi.giftPresentAsync(body) }

    /**
     * Sends giftCount of the gift to the anchor of roomId, paid from the viewer's coins:
     * `{"roomId", "giftId", "count"}` to the gift endpoint.
     */
    suspend fun giftSettle(giftCount: Int, giftId: String, roomId: Long): BaseResult<GiftPresentResult> {
        // giftId.toLong() throws NumberFormatException for a non-numeric id before any request is
        // made. For example, giftSettle(3, "42", 1001) sends roomId 1001, giftId 42 and count 3,
        // all as JSON numbers.
        val body = JSONObject()
            .put("roomId", roomId)
            .put("giftId", giftId.toLong())
            .put("count", giftCount)
        // The JSON is built on the caller's dispatcher; giftPresentAsync does the switch to IO.
        return giftPresentAsync(body.toString().toRequestBody())
    }

    /**
     * Creates a coin recharge order for skuCount of the coin sku skuId, to be paid through payChl
     * (1 Alipay, 2 WeChat); liveId is the live session it is bought in.
     */
    suspend fun liveCharge(skuId: Int, skuCount: Int, payChl: Int, liveId: Long?): BaseResult<CreateOrderModel> =
        withContext(Dispatchers.IO) {
            // Every number is sent as a string, and a null liveId stays null. For example,
            // liveCharge(5, 2, 1, null) builds RechargeCoinRequest(null, "1", "2", "5", "1"), so
            // the constructor takes liveId, payChl, skuCount, skuId and then the fixed "1".
            orderApi.rechargeCoin(
                RechargeCoinRequest(liveId?.toString(), payChl.toString(), skuCount.toString(), skuId.toString(), "1")
            )
        }

    suspend fun explainAsync(goodsId: Long, roomId: Long): BaseResult<Any> = withContext(Dispatchers.IO) { liveApi.explainAsync(goodsId, roomId) }

    suspend fun skuOfGoodAsync(goodsId: Long): BaseResult<List<ProductSku>> =
            withContext(Dispatchers.IO) { storeApi.skuOfGoodAsync(goodsId) }

    suspend fun discountAsync(body: RequestBody, roomId: Long): BaseResult<LiveDiscount> =
            withContext(Dispatchers.IO) { liveApi.discountAsync(body, roomId) }

    /**
     * Puts discountNum of the good's sku on a group-buy in roomId, discountPrice (fen) off the sku
     * price: `{"goodsId", "skuId", "count", "discountPrice"}`.
     */
    suspend fun addDiscountAsync(roomId: Long, goodsId: Long, skuId: Int, discountNum: Int, discountPrice: Int): BaseResult<LiveDiscount> {
        // roomId is left out of the body and passed to discountAsync separately. For example,
        // roomId 7, goodsId 10, skuId 3, discountNum 20 and discountPrice 500 send goodsId 10,
        // skuId 3, count 20 and discountPrice 500 for room 7.
        val body = JSONObject()
            .put("goodsId", goodsId)
            .put("skuId", skuId)
            .put("count", discountNum)
            .put("discountPrice", discountPrice)
        // discountAsync performs the IO switch, so only the body construction runs on the caller's
        // dispatcher.
        return discountAsync(body.toString().toRequestBody(), roomId)
    }

    suspend fun discountListAsync(roomId: Long): BaseResult<List<LiveDiscount>> =
            withContext(Dispatchers.IO) { liveApi.discountListAsync(roomId) }

    suspend fun warnAsync(body: RequestBody): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.warnAsync(body) }

    // Reads the coin price list from storeApi rather than liveApi.
    suspend fun chargeValueListAsync(): BaseResult<LiveCoin> =
            withContext(Dispatchers.IO) { storeApi.skuOfCoin() }

    suspend fun discountInfoAsync(roomId: Long): BaseResult<LiveDiscount> =
            withContext(Dispatchers.IO) { liveApi.discountInfoAsync(roomId) }

    suspend fun requestExplainAsync(goodsId: Long, roomId: Long): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.requestExplainAsync(goodsId, roomId) }

    // The map is forwarded untouched, so its keys are whatever the caller supplies, and every
    // value must be an Int.
    suspend fun createLiveCoupon(map: Map<String, Int>): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.createLiveCoupon(map) }

    suspend fun followAndGetCoupon(followUserId: Int): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.followAndGetCoupon(followUserId) }

    suspend fun getCoupon(couponId: Int): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.getCoupon(couponId) }

    // Takes an Int room id, while the enter, exit, product and discount calls take Long, so a
    // caller holding a Long id must convert it.
    suspend fun queryCouponInfo(roomId: Int): BaseResult<EnterRoomResult.CouponInfo> =
            withContext(Dispatchers.IO) { liveApi.queryCouponInfo(roomId) }

    // Takes no arguments and forwards to liveApi.isLiving.
    suspend fun isLiveExist(): BaseResult<CheckLiveResult> =
            withContext(Dispatchers.IO) { liveApi.isLiving() }

    //粉丝团
    suspend fun liveFanList(pageIndex: Int, pageSize: Int, roomId: Int, type: Int): BaseResult<LiveFanData> =
            withContext(Dispatchers.IO) { liveApi.liveFanList(pageIndex, pageSize, roomId, type) }

    // This call and the fan-group and level calls after it all key on an Int roomId, like the
    // paged liveFanList above, whose type argument is passed through unchanged.
    suspend fun liveFanBrand(roomId: Int): BaseResult<LiveFanBrand> =
            withContext(Dispatchers.IO) { liveApi.liveFanBrand(roomId) }

    suspend fun setLiveFanBrand(roomId: Int, content: String): BaseResult<Any> =
            withContext(Dispatchers.IO) { liveApi.setLiveFanBrand(roomId, content) }

    suspend fun liveLevelRule(roomId: Int): BaseResult<LiveLevelRule> =
            withContext(Dispatchers.IO) { liveApi.liveLevelRule(roomId) }

    // joinFanGroup and fanGroupInfo both return JoinLiveFanGroup, but they call different
    // endpoints: the first joins, the second only reads.
    suspend fun joinFanGroup(roomId: Int): BaseResult<JoinLiveFanGroup> =
            withContext(Dispatchers.IO) { liveApi.joinLiveFanGroup(roomId) }

    suspend fun fanGroupInfo(roomId: Int): BaseResult<JoinLiveFanGroup> =
            withContext(Dispatchers.IO) { liveApi.fanGroupInfo(roomId) }

    // Returns the same LiveLevelRule type as liveLevelRule but comes from the separate
    // userLevelInfo endpoint.
    suspend fun userLevelInfo(roomId: Int): BaseResult<LiveLevelRule> =
            withContext(Dispatchers.IO) { liveApi.userLevelInfo(roomId) }

    // Takes no room id and returns a single LiveRoomHistoryInfo rather than a paged list.
    suspend fun liveRoomHistoryInfo(): BaseResult<LiveRoomHistoryInfo> =
            withContext(Dispatchers.IO) { liveApi.liveRoomHistoryInfo() }
}
