/*
 * Declares the Retrofit endpoints for the store: the home page, goods and their SKUs, comments,
 * shop pages, group-buy lists, the cart, coupons and coin specs. Every method is a suspend
 * function that returns the parsed payload wrapped in BaseResult, so callers invoke them from
 * coroutines. Methods marked needAccessToken:true add that header to the request; the rest send no
 * such header. Paging differs by endpoint: most use pn with len, commentList uses page, and
 * shopGoods uses a startId value.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.order.ResponseCartSku
import com.zenlato.app.base.bean.order.SettlementModel
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.bean.store.GoodsCoinsModel
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.bean.store.StoreHomeInfoV2
import com.zenlato.app.module.cart.bean.ResponseCart
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StoreApi {
    @GET("/index/info")
    suspend fun storeHomeInfoAsyncV2(): BaseResult<List<StoreHomeInfoV2>>

    /**
     * The defaults request page 0 with 20 goods and insideUrl set to its default string, so a bare
     * call needs no arguments and later pages only change page.
     */
    @GET("/goods/exposure")
    suspend fun loadStoreHomeGoodsAsync(
        @Query("pn") page: Int = 0,
        @Query("len") len: Int = 20,
        @Query("insideUrl") insideUrl: String = "prinoza://goods/index"
    ): BaseResult<List<StoreHomeInfo.Good>>

    /**
     * goodId fills the path; activityId and idxGoodsId are non-null Ints that default to 0, so
     * both are sent on every call.
     */
    @GET("/goods/{goodsId}")
    suspend fun goodInfoAsync(
        @Path("goodsId") goodId: Long,
        @Query("activityId") activityId: Int = 0,
        @Query("idxGoodsId") idxGoodsId: Int = 0
    ): BaseResult<GoodInfo>

    /**
     * activityId defaults to 0 but idxGoodsId defaults to null, and Retrofit leaves null query
     * values out, so skuOfGoodAsync(5) sends activityId=0&type=1 with no idxGoodsId; passing null
     * for activityId drops it as well.
     */
    @GET("/goods/sku/{goodsId}")
    suspend fun skuOfGoodAsync(
        @Path("goodsId") goodId: Long,
        @Query("activityId") activityId: Int? = 0,
        @Query("idxGoodsId") idxGoodsId: Int? = null,
        @Query("type") type: Int = 1
    ): BaseResult<List<ProductSku>>

    //直播间类型商品的规格
    @GET("/goods/coins/{type}")
    suspend fun skuOfCoin(@Path("type") type: Int = 1): BaseResult<LiveCoin>

    /**
     * Uses the query name page rather than pn; page has no default, so the caller tracks it, while
     * len defaults to 10.
     */
    @GET("/comment/{goodsId}")
    suspend fun commentList(
        @Path("goodsId") goodId: Long,
        @Query("page") page: Int,
        @Query("len") len: Int = 10
    ): BaseResult<List<GoodInfo.Comment>>

    /**
     * Pages by a startId value instead of a page index; len defaults to 10.
     */
    @GET("/shop/goods/{shopId}")
    suspend fun shopGoods(
        @Path("shopId") shopId: Long,
        @Query("startId") startId: Int, @Query("len") len: Int = 10
    ): BaseResult<List<GoodInfo.Intro>>

    /**
     * Every filter except page is nullable and has no default, and null ones are left out of the
     * query, so classifyGoodsAsync(null, null, "shoes", 20, 0, null, null) sends only key=shoes,
     * len=20 and pn=0.
     */
    @GET("/goods/list")
    suspend fun classifyGoodsAsync(
        @Query("cateId") cateId: Long?,
        @Query("hotWordType") hotType: Int?,
        @Query("key") keyWord: String?,
        @Query("len") len: Int?,
        @Query("pn") page: Int,
        @Query("searchType") searchType: Int?,
        @Query("shopId") shopId: Int?
    ): BaseResult<List<GoodInfo.Intro>>

    @GET("/shop/{shopId}")
    suspend fun shopInfo(@Path("shopId") shopId: Long): BaseResult<ShopInfo>

    /**
     * The shop whose customer-service IM group this is (the reverse of CommonApi.shopServiceInfo).
     */
    @GET("/shop/customer/group/{groupId}")
    @Headers("needAccessToken:true")
    suspend fun shopInfoInChat(@Path("groupId") groupId: String): BaseResult<ShopInfo>

    /**
     * Defaults to the first page of 10 and sends no access-token header, unlike
     * myDiscountListAsync below.
     */
    @GET("/groupon/list")
    suspend fun discountListAsync(
        @Query("pn") page: Int = 0,
        @Query("len") len: Int = 10
    ): BaseResult<List<LiveDiscount>>

    /**
     * Sends no paging parameters.
     */
    @GET("/groupon/user/list")
    @Headers("needAccessToken:true")
    suspend fun myDiscountListAsync(): BaseResult<List<LiveDiscount>>







    /***********************Cart*************************/

    @GET("/cart/index")
    @Headers("needAccessToken:true")
    suspend fun cartList(): BaseResult<ResponseCart>

    /**
     * The body is a raw RequestBody, so the caller picks its content and media type; the result is
     * a single cart good, not the whole ResponseCart.
     */
    @POST("/cart/edit")
    @Headers("needAccessToken:true")
    suspend fun editCart(@Body body: RequestBody): BaseResult<ResponseCart.ResponseCartGood>

    /**
     * A PUT with a caller-built body; the payload is typed Any, so only the BaseResult wrapper is
     * meaningful to callers.
     */
    @PUT("/cart/add")
    @Headers("needAccessToken:true")
    suspend fun addToCart(@Body body: RequestBody): BaseResult<Any>

    @HTTP(method = "POST", path = "/cart/del", hasBody = true)
    @Headers("needAccessToken:true")
    suspend fun deleteAllInvalid(@Body body: RequestBody): BaseResult<Any>

    /**
     * Unlike the other cart calls, the body is a typed CartSettlementBody that the configured
     * converter serializes.
     */
    @POST("/cart/settlement")
    @Headers("needAccessToken:true")
    suspend fun cartSettlement(@Body body: CartSettlementBody): BaseResult<SettlementModel>

    /**
     * Both ids are nullable with no defaults, so callers must pass them; any null is omitted from
     * the query.
     */
    @GET("/cart/sku")
    @Headers("needAccessToken:true")
    suspend fun skuOfCart(
        @Query("goodsId") goodId: Long,
        @Query("activityId") activityId: Int?,
        @Query("idxGoodsId") idxGoodsId: Int?,
    ): BaseResult<ResponseCartSku>


    /***************coupon****************/
    /**
     * 优惠券列表，获取所有的可领取优惠券
     */
    @GET("/coupon/list")
    @Headers("needAccessToken:true")
    suspend fun couponList(
        @Query("type") type: Int,
        @Query("pn") pn: Int = 0,
        @Query("len") len: Int = 10
    ): BaseResult<List<CouponItem>>

    /**
     * 获取商品的优惠券列表
     */
    @GET("/coupon/goods/list")
    suspend fun couponListOfGood(
        @Query("goodsId") goodsId: Int,
        @Query("shopId") shopId: Int
    ): BaseResult<List<CouponItem.CouponVo>>


    /**
     * Same path as skuOfCoin, but this call sends the needAccessToken header and parses the
     * payload as GoodsCoinsModel instead of LiveCoin.
     */
    @GET("/goods/coins/{type}")
    @Headers("needAccessToken:true")
    suspend fun getGoodsCoins(@Path("type") type: Int): BaseResult<GoodsCoinsModel>


}
