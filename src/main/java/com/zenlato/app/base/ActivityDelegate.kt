/*
 * Runs the app's payment flows: it creates a coin recharge or a goods order on the server, or
 * fetches a pay string for an existing order, then launches Alipay or WeChat Pay with that string.
 * rechargeCoin and createOrder call the order API on the IO dispatcher and pass the returned pay
 * string and order id to createOrderPay. showPayWindow lets the user pick a channel and hands it
 * to pay, which fetches a pay string for that order itself. Channel 1 runs Alipay's PayTask and
 * reports its resultStatus through onSuccess, and channel 2 builds a WeChat PayReq from the JSON
 * pay string. onError receives the order id, or 0 where the code has none to report.
 */
package com.zenlato.app.base

import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.zenlato.app.base.bean.EstablishOrderRequest
import com.zenlato.app.base.bean.RechargeCoinRequest
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.base.ext.showPayPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.strToInt
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The activity is held weakly, and createOrderPay, showPayWindow and pay each read it at call
 * time; if it has been collected they return at once and invoke no callback.
 */
class ActivityDelegate(val activityReference: WeakReference<AbstractActivity>) {
    fun rechargeCoin(
        activity: AppCompatActivity,
        rechargeCoinRequest: RechargeCoinRequest,
        onSuccess: (orderId: Long?, payStr: String?) -> Unit,
        onError:(orderId: Long) -> Unit
    ){
        // A failed recharge or a thrown ApiException reports onError(0), since no orderId exists
        // yet.
        activity.launchUI(onError = {
            onError(0)
        },block = {
            val result = withContext(Dispatchers.IO){
                RetrofitClient.orderApi().rechargeCoin(rechargeCoinRequest)
            }
            if (!result.isSuccess()){
                throw ApiException(result.msg, result.code)
            }
            val createOrderModel = result.data!!
            createOrderPay(3, rechargeCoinRequest.payChl.strToInt(), createOrderModel.payStr, createOrderModel.orderId, onSuccess, onError)
        })
    }
    /**
     * The order is created only after the user picks a channel in the popup, and that channel is
     * written into the request first. Closing the popup does nothing, and the create call's
     * launchUI error handler is empty, so a failed create never reaches the caller's onError.
     */
    fun createOrder(activity: AppCompatActivity, requestPlaceOrder: EstablishOrderRequest, onSuccess: (orderId: Long?, payStr: String?) -> Unit, onError:(orderId: Long) -> Unit){
        showPayPopupWindow(activity,{payChl ->
            requestPlaceOrder.payChl = payChl
            activity.launchUI(onError = {

            }, block = {
                val result = withContext(Dispatchers.IO){
                    RetrofitClient.orderApi().createOrder(requestPlaceOrder)
                }
                if (result.isSuccess()){
                    // 通知其他页面下单成功
                    LiveEventBus.get<Boolean>("pay_success").post(true)
                    val createOrderModel = result.data!!
                    // The request's own fromType is passed through here, whereas rechargeCoin
                    // always passes 3.
                    createOrderPay(requestPlaceOrder.fromType, payChl, createOrderModel.payStr, createOrderModel.orderId, onSuccess, onError)
                }else{
                    throw ApiException(result.msg, result.code)
                }
            })
        },{}).show()
    }

    /**
     * Uses a pay string the server has already returned, so it makes no network call of its own.
     * Method 1 selects Alipay and method 2 WeChat; any other value only dismisses the loading
     * dialog and calls neither callback. The dialog is dismissed as soon as the block starts, so
     * it does not stay up during payment.
     */
    fun createOrderPay(fromType:Int,method:Int, payStr:String, orderId:Long?, onSuccess: (orderId: Long?, payStr: String?) -> Unit, onError:(orderId: Long) -> Unit){
        val activity = activityReference.get() ?: return
        val dialog = showLoading(activity)
        activity.launchUI(onError = {
            even ->
            dialog.dismiss()
            onError(0)
        }, block = {
            dialog.dismiss()
            if (method == 1){
                // 直接调用支付宝支付
                val code = withContext(Dispatchers.IO){
                    // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher;
                    // only the resultStatus entry leaves this block.
                    val alipay = PayTask(activity)
                    val result = alipay.payV2(payStr,true)
                    val resultStatus = result["resultStatus"]
                    val resultInfo = result["result"]
                    val memo = result["memo"]
                    resultStatus
                }
                // onSuccess is called whatever status Alipay returned, and the status arrives in
                // the payStr parameter, so callers must check it themselves.
                onSuccess(orderId,code)
            }
            if (method == 2){
                // 微信支付
                val payJson = JSONObject(payStr)
                // getString throws if appid is absent, and this read sits outside the try below.
                val mIWXAPI = WXAPIFactory.createWXAPI(activity,payJson.getString("appid"))
                var request = PayReq()
                request.appId = payJson.getString("appid")
                // A missing field here is only printed, and the request is still sent with that
                // field unset.
                try {
                    request.partnerId = payJson.getString("partnerid")
                    request.prepayId = payJson.getString("prepayid")
                    request.nonceStr = payJson.getString("noncestr")
                    request.timeStamp = payJson.getString("timestamp")
                    request.packageValue = payJson.getString("package")
                    request.sign = payJson.getString("sign")
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // extData carries the source and the order id, e.g. fromType 3 and orderId 42 give
                // {"from":3,"data":42}; a null orderId leaves out the data key.
                val jsonObject = JSONObject()
                jsonObject.put("from",fromType)
                jsonObject.put("data",orderId)
                request.extData = jsonObject.toString()
                // 调用微信支付
                if (mIWXAPI.sendReq(request)){
                    //调用成功则直接关闭下单页面
                    if (activity is PlaceOrderActivity){
                        // Only a PlaceOrderActivity is closed; other screens stay open after
                        // WeChat Pay launches.
                        activity.finish()
                    }
                }else{
                    Logger.d("调用微信支付失败了...")
                    showToast("微信支付调用失败")
                    // As in pay(): the order exists, unpaid.
                    orderId?.let(onError)
                }
            }
        })
    }
    // 弹出支付方式选择窗口
    fun showPayWindow(fromType: Int,orderId: Long,onSuccess: (orderId: Long?, payStr: String?) -> Unit, onError: (orderId: Long) -> Unit){
        // Any failure or cancellation on this path reports the given orderId, never 0.
        val activity = activityReference.get() ?: return
        showPayPopupWindow(activity,{ payChl ->
            pay(fromType,payChl,orderId,onSuccess,onError)
        },{
            // The popup's second callback reports onError(orderId) for the still-unpaid order.
            onError(orderId)
        }).show()
    }
    /**
     * Asks the server for a pay string for an existing order and channel, then follows the same
     * Alipay or WeChat steps as createOrderPay. Its launchUI error handler dismisses the loading
     * dialog and reports onError(orderId).
     */
    fun pay(fromType: Int,method:Int,orderId: Long,onSuccess: (orderId: Long?, payStr: String?) -> Unit, onError: (orderId: Long) -> Unit){
        val activity = activityReference.get() ?: return
        val dialog = showLoading(activity)
        activity.launchUI(onError = {
            even ->
            dialog.dismiss()
            onError(orderId)
        }, block = {
            val ret = withContext(Dispatchers.IO) {
                RetrofitClient.orderApi().payAsync(orderId, method)
            }
            if (ret.isSuccess()){
                // The dialog is dismissed here only on success; on failure, the dismiss in the
                // onError lambda is the one that closes it.
                dialog.dismiss()
                // A successful response without data or payStr throws here.
                val payStr = ret.data?.payStr!!
                if (method == 1){
                    val code = withContext(Dispatchers.IO){
                        val alipay = PayTask(activity)
                        val result = alipay.payV2(payStr,true);
                        val resultStatus = result["resultStatus"];
                        val resultInfo = result["result"];
                        val memo = result["memo"];
                        resultStatus
                    }
                    onSuccess(orderId,code)
                }
                if (method == 2){
                    val payJson = JSONObject(payStr)
                    val mIWXAPI = WXAPIFactory.createWXAPI(activity,payJson.getString("appid"))
                    var request = PayReq()
                    request.appId = payJson.getString("appid")
                    // These reads have no try, unlike createOrderPay, so any missing field throws
                    // before sendReq is reached.
                    request.partnerId = payJson.getString("partnerid")
                    request.prepayId = payJson.getString("prepayid")
                    request.nonceStr = payJson.getString("noncestr")
                    request.timeStamp = payJson.getString("timestamp")
                    request.packageValue = payJson.getString("package")
                    request.sign = payJson.getString("sign")
                    val jsonObject = JSONObject()
                    jsonObject.put("from",fromType)
                    jsonObject.put("data",orderId)
                    request.extData = jsonObject.toString()

                    // 调用微信支付
                    if (mIWXAPI.sendReq(request)){
                        //调用成功则直接关闭当前页面
                        activity.finish()
                    }else{
                        Logger.d("调用微信支付失败了...")
                        showToast("微信支付调用失败")
                        onError(orderId)
                    }
                }
            }else{
                // The ApiException carries the server's msg and code.
                throw ApiException(ret.msg,ret.code)
            }
        })
    }

}
