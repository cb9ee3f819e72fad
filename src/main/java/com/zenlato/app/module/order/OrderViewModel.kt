/*
 * Every method here wraps one call on the inherited orderApi in a suspend function that switches
 * to Dispatchers.IO, so callers can await order, address, refund and delivery results without
 * blocking their own thread. Most methods forward their arguments unchanged and return whatever
 * the API returns. A few fix the page size at 20, reorder arguments, or build a JSON request body
 * first. This class holds no fields of its own.
 */
package com.zenlato.app.module.order

import com.google.gson.Gson
import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.CommentRequest
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.bean.order.LogisticsListModel
import com.zenlato.app.base.bean.order.OrderListModel
import com.zenlato.app.base.bean.order.RefundOfPaymentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class OrderViewModel : BaseModel(){

    /**
     * With the defaults this loads the first page of 20 addresses; the API receives len before
     * index.
     */
    suspend fun addressListAsync(index: Int = 0,len:Int = 20) = withContext(Dispatchers.IO) {
        orderApi.addressListAsync(len,index)
    }

    suspend fun editAddressAsync(info: AddressInfo,addressId : Long?) = withContext(Dispatchers.IO) {
        // The address is serialized with Gson into an application/json body. A null addressId
        // creates a new address, and any other value updates the address with that id.
        val json = Gson().toJson(info)
        val raw = RequestBody.create(MediaType.parse("application/json"), json)
        if(addressId == null){
            orderApi.addAddressAsync(raw)
        }else{
            orderApi.updateAddressAsync(raw,addressId)
        }
    }

    suspend fun deleteAddressAsync(addressId:Long) = withContext(Dispatchers.IO){
        orderApi.deleteAddressAsync(addressId)
    }

    /**
     * The start value is passed through as the offset, and the page size is fixed at 20.
     */
    suspend fun orderList(status:Int,start:Int,shopId: String? = null): BaseResult<MutableList<OrderListModel>>{
        return withContext(Dispatchers.IO){
            orderApi.orderList(status,start,20,shopId)
        }
    }

    suspend fun getLogisticsList(orderId: String):BaseResult<ArrayList<LogisticsListModel>>{
        return withContext(Dispatchers.IO){
            orderApi.getLogisticsList(orderId)
        }
    }

    /**
     * This uses the same fixed page size of 20 as orderList.
     */
    suspend fun getRefundList(start: Int,shopId: String? = null) : BaseResult<ArrayList<RefundOfPaymentModel>>{
        return withContext(Dispatchers.IO){
            orderApi.getRefundList(start,20,shopId)
        }
    }


    suspend fun confirmReceiptAsync(orderId:Long) = withContext(Dispatchers.IO){
        orderApi.confirmReceiptAsync(orderId)
    }

    suspend fun getOrderRefundInfo(orderId: Long) = withContext(Dispatchers.IO){
        orderApi.getOrderRefundInfo(orderId)
    }

    suspend fun getOrderDetailInfo(orderId: Long) = withContext(Dispatchers.IO){
        orderApi.getOrderDetailAsync(orderId)
    }

    suspend fun orderCommentAsync(request: CommentRequest) = withContext(Dispatchers.IO){
        orderApi.orderCommentAsync(request)
    }

    suspend fun cancelOrderAsync(orderId: Long) = withContext(Dispatchers.IO){
        orderApi.cancelOrderAsync(orderId)
    }

    suspend fun cancelRefundAsync(orderId: Long) = withContext(Dispatchers.IO){
        orderApi.cancelRefundAsync(orderId)
    }

    /**
     * When content and imgs are omitted, they are forwarded as null.
     */
    suspend fun platformJoinAsync(refundId: Long,content : String? = null,imgs:String? = null) = withContext(Dispatchers.IO){
        orderApi.platformJoinAsync(refundId,content,imgs)
    }

    suspend fun refundInfoAsync(refundId: Long) = withContext(Dispatchers.IO){
        orderApi.refundInfoAsync(refundId)
    }

    suspend fun applyRefundAsync(body: RequestBody) = withContext(Dispatchers.IO){
        orderApi.applyRefundAsync(body)
    }

    suspend fun deliveryInfoAsync(refId:Long,type: Int) = withContext(Dispatchers.IO){
        orderApi.deliveryInfoAsync(refId,type)
    }

    /**
     * The API takes the tracking number before the company code, so the arguments are reordered
     * when forwarded.
     */
    suspend fun fillDeliveryNumberAsync(orderId:Int,company: Int,number:String) = withContext(Dispatchers.IO){
        orderApi.fillDeliveryNumberAsync(orderId,number,company)
    }

    /**
     * The caller builds the request body, and it is passed through untouched.
     */
    suspend fun couponListOfOrder(body: RequestBody) = withContext(Dispatchers.IO){
        orderApi.couponListOfOrder(body)
    }

    suspend fun getCommentInfo(orderId: String) = withContext(Dispatchers.IO) {
        orderApi.getCommentInfo(orderId)
    }

}
