package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.CommentRequest
import com.zenlato.app.base.bean.EstablishOrderRequest
import com.zenlato.app.base.bean.RechargeCoinRequest
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.order.CreateOrderModel
import com.zenlato.app.base.bean.order.DeliveryInfo
import com.zenlato.app.base.bean.order.LogisticsListModel
import com.zenlato.app.base.bean.order.OrderDetailModel
import com.zenlato.app.base.bean.order.OrderListModel
import com.zenlato.app.base.bean.order.OrderPayResult
import com.zenlato.app.base.bean.order.OrderRefundInfoModel
import com.zenlato.app.base.bean.order.RefundInfo
import com.zenlato.app.base.bean.order.RefundOfPaymentModel
import com.zenlato.app.base.bean.store.CommentInfoModel
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 提交订单
 * 支付
 * 优惠券
 * 添加收货地址
 * 修改收货地址
 * 删除收货地址
 * 查看收货地址列表
 * 查询物流信息
 * 查询物流列表
 * 确认收货
 * 订单详情
 * 订单列表
 * 取消订单
 */

interface OrderApi {

    /**
     * 订单列表
     */
    @GET("/order/list2/{status}")
    @Headers("needAccessToken: true")
    suspend fun orderList(@Path("status") status: Int,
                          @Query("start") start: Int,
                          @Query("len") len: Int,
                          @Query("shopId") shopId: String?
    ): BaseResult<MutableList<OrderListModel>>

    /**
     * 提交订单 创建订单
     */
    @Headers("needAccessToken: true")
    @POST("/order/create/order2")
    suspend fun createOrder(@Body body: EstablishOrderRequest): BaseResult<CreateOrderModel>


    /**
     * 订单详情
     */
    @GET("/order/info2/{orderId}")
    @Headers("needAccessToken: true")
    suspend fun getOrderDetailAsync(@Path("orderId") orderId: Long): BaseResult<OrderDetailModel>

    /**
     * 确认收货
     */
    @Headers("needAccessToken: true")
    @POST("/order/confirm/{orderId}")
    suspend fun confirmReceiptAsync(@Path("orderId") orderId: Long): BaseResult<Any>

    /**
     * 查询物流列表
     */
    @GET("/delivery/package/list")
    @Headers("needAccessToken: true")
    suspend fun  getLogisticsList(@Query("orderId") orderId: String) : BaseResult<java.util.ArrayList<LogisticsListModel>>

    /**
     * 查询物流信息
     */
    @GET("/delivery/info2")
    @Headers("needAccessToken: true")
    suspend fun deliveryInfoAsync(@Query("refId") refId: Long, @Query("type") type: Int): BaseResult<DeliveryInfo>

    /**
     * 取消订单
     */
    @DELETE("/order/close/{orderId}")
    @Headers("needAccessToken: true")
    suspend fun cancelOrderAsync(@Path("orderId") orderId: Long): BaseResult<Any>

    /**
     * 添加地址
     */
    @Headers("needAccessToken: true")
    @PUT("/my/addresses/add")
    suspend fun addAddressAsync(@Body request: RequestBody): BaseResult<Any>

    /**
     * 修改地址
     */
    @Headers("needAccessToken: true")
    @POST("/my/addresses/edit/{addressId}")
    suspend fun updateAddressAsync(@Body request: RequestBody,
                                   @Path("addressId") addressId: Long): BaseResult<Any>

    /**
     * 删除地址
     */
    @DELETE("/my/addresses/del/{addressId}")
    @Headers("needAccessToken: true")
    suspend fun deleteAddressAsync(@Path("addressId") addressId: Long): BaseResult<Any>

    /**
     * 地址列表
     */
    @GET("/my/addresses")
    @Headers("needAccessToken: true")
    suspend fun addressListAsync(@Query("len") len: Int,
                                 @Query("minId") minId: Int
    ): BaseResult<List<AddressInfo>>

    /**
     * 提交支付
     */
    @Headers("needAccessToken: true")
    @POST("/order/pay2")
    suspend fun payAsync(@Query("orderId") orderId: Long,
                         @Query("payChl") payChl: Int): BaseResult<OrderPayResult>


    /**
     * 优惠券列表
     * /coupon/order/list1
     */
    @Headers("needAccessToken: true")
    @POST("/coupon/order/list1")
    suspend fun couponListOfOrder(@Body request: RequestBody) : BaseResult<List<CouponItem>>

    /**
     * 申请退款
     */
    @Headers("needAccessToken: true")
    @POST("/refund/apply")
    suspend fun applyRefundAsync(@Body request: RequestBody) : BaseResult<RefundInfo>


    /**
     * 退款信息
     */
    @GET("/refund/info")
    @Headers("needAccessToken: true")
    suspend fun refundInfoAsync(@Query("refundId") refundId: Long) : BaseResult<RefundInfo>


    /**
     * 取消退款
     */
    @DELETE("/refund/close2")
    @Headers("needAccessToken: true")
    suspend fun cancelRefundAsync(@Query("refundId") refundId: Long) : BaseResult<Any>

    /**
     * 填写物流单号
     * refund/update/deliveryNo
     */
    @Headers("needAccessToken: true")
    @PUT("/refund/update/deliveryNo")
    suspend fun fillDeliveryNumberAsync(@Query("refundId") refundId: Int,
                                        @Query("deliveryNo") deliveryNo: String,
                                        @Query("deliveryCompanyId") deliveryCompanyId: Int) : BaseResult<Any>


   /**
     * 获取退款订单列表接口
     */
    @GET("/refund/list")
    @Headers("needAccessToken: true")
    suspend fun getRefundList(@Query("pn") pn: Int,
                              @Query("ps") ps: Int,
                              @Query("shopId") shopId : String?
    ): BaseResult<java.util.ArrayList<RefundOfPaymentModel>>

    /**
     * 接入平台功能（举证）
     */
    @Headers("needAccessToken: true")
    @POST("/refund/judge2/")
    suspend fun platformJoinAsync(@Query("refundId") refundId: Long,
                                  @Query("content") content: String?,
                                  @Query("imgs") imgs: String?) : BaseResult<Any>

    /**
     * 确认完成订单评价
     * /comment/add
     */
    @Headers("needAccessToken: true")
    @PUT("/comment/add")
    suspend fun orderCommentAsync(@Body body: CommentRequest): BaseResult<Any>

    /**
     * 获取评论内容
     */
    @GET("/order/comment/info")
    @Headers("needAccessToken: true")
    suspend fun getCommentInfo(@Query("orderId") orderId: String): BaseResult<java.util.ArrayList<CommentInfoModel>>

    /**
     * 充值
     */
    @Headers("needAccessToken: true")
    @POST("/recharge/rechargeCoin")
    suspend fun rechargeCoin(@Body request: RechargeCoinRequest): BaseResult<CreateOrderModel>

    /**
     * 获取退款原因
     */
    @GET("/order/refund/info")
    @Headers("needAccessToken: true")
    suspend fun getOrderRefundInfo(@Query("orderId") orderId: Long): BaseResult<OrderRefundInfoModel>
}
