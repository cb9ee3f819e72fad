/*
 * Runs the shared network calls on the IO dispatcher and returns their results to callers. Most
 * suspend methods only move a commonApi call onto Dispatchers.IO, and some first build a JSON
 * request body. requestBaseInfo is the callback variant. It fetches base info, writes hosts,
 * category URLs, agreement URLs and update info into defaultMMKV, and then reports back through
 * callbacks. The image upload path runs in order: applyCosAsync gets presigned URLs, the URLs are
 * paired with the local files by list position, and each file is sent with a blocking HTTP PUT.
 */
package com.zenlato.app.base

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.ResponseBaseInfo
import com.zenlato.app.base.bean.ResponseCosResult
import com.zenlato.app.base.bean.ShareResult
import com.zenlato.app.base.bean.ShopServiceInfo
import com.zenlato.app.base.exception.ApiException
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class CommonViewModel : BaseModel() {

    suspend fun baseInfoAsync(): BaseResult<ResponseBaseInfo> {
        return withContext(Dispatchers.IO) {
            commonApi.baseInfoAsync()
        }
    }

    suspend fun shopServiceInfo(shopId: String): BaseResult<ShopServiceInfo> {
        return withContext(Dispatchers.IO) {
            commonApi.shopServiceInfo(shopId)
        }
    }

    suspend fun applyCosAsync(type: Int, suffixList: List<String>): BaseResult<List<ResponseCosResult>> {
        return withContext(Dispatchers.IO) {
            // The body has the form {"type": type, "suffixes": [{"index": 0, "suffix": s0}, ...]}.
            // Each index is the suffix's position in suffixList.
            val param = JSONObject()
            param.put("type", type)
            val array = JSONArray()
            suffixList.forEachIndexed { index, suffix ->
                val obj = JSONObject()
                obj.put("index", index)
                obj.put("suffix", suffix)
                array.put(obj)
            }
            param.put("suffixes", array)
            val body = RequestBody.create(MediaType.parse("application/json"), param.toString())
            commonApi.applyCosAsync(body)
        }
    }

    /**
     * onPrepare runs synchronously before launch. onComplete runs once the job ends, whether it
     * succeeded or failed. If the result succeeds but its data is null, neither onSuccess nor
     * onFail is called.
     */
    fun requestBaseInfo(onPrepare: () -> Unit, onSuccess: (ResponseBaseInfo) -> Unit, onFail: (Throwable) -> Unit, onComplete: () -> Unit) {
        onPrepare()
        viewModelScope.launch(CoroutineExceptionHandler { coroutineContext, exception ->
            exception.printStackTrace()
            onFail.invoke(exception)
        }) {
            // The whole body, including the onSuccess and onFail calls, runs on the IO dispatcher,
            // so the callbacks are not on the main thread.
            withContext(Dispatchers.IO) {
                val result = commonApi.baseInfoAsync()
                if (result.isSuccess()) {
                    result.data?.run {
                        var productCategoryUrl = ""
                        var addressCategoryUrl = ""
                        appInfo?.run {
                            val protocolPrefix = "https://"
                            productCategoryUrl += protocolPrefix
                            addressCategoryUrl += protocolPrefix
                            domain?.run {
                                addressCategoryUrl += cache
                                productCategoryUrl += cache
                                defaultMMKV?.encode("cdn_img_host", img)
                                defaultMMKV?.encode("cdn_vod_host", vod)
                                defaultMMKV?.encode("cdn_live_host", live)
                                defaultMMKV?.encode("cdn_cache_host", cache)
                            }
                            // Each matching cache entry appends another "/path" segment in list
                            // order, so two CATEGORY entries produce ".../p1/p2".
                            caches?.forEach {
                                if (it.dataType == "CATEGORY") {
                                    productCategoryUrl = "$productCategoryUrl/${it.cdnPath}"
                                }
                                if (it.dataType == "CITY") {
                                    addressCategoryUrl = "$addressCategoryUrl/${it.cdnPath}"
                                }
                            }
                            // The URLs are empty only when appInfo is null, and then this whole
                            // block is skipped. Inside it, the prefix always makes them non-empty,
                            // so they are stored even without a domain.
                            if (addressCategoryUrl.isNotEmpty()) {
                                defaultMMKV?.encode("address_request_url", addressCategoryUrl)
                            }
                            if (productCategoryUrl.isNotEmpty()) {
                                defaultMMKV?.encode("product_classify_list", productCategoryUrl)
                            }
                            defaultMMKV?.encode("user_agreement_url", legal?.userAgreementUrl)
                            defaultMMKV?.encode("live_agreement_url", legal?.liveAgreementUrl)
                            defaultMMKV?.encode("privacy_agreement_url", legal?.privacyAgreementUrl)
                            defaultMMKV?.encode("shop_agreement_url", legal?.shopAgreementUrl)
                            defaultMMKV?.encode("charge_agreement_url", legal?.rechargeAgreementUrl)
                            defaultMMKV?.encode("withdraw_agreement_url", legal?.withdrawAgreementUrl)
                            defaultMMKV?.encode("unsubscribe_agreement_url", legal?.unsubscribeAgreementUrl)
                            // Gson serializes a null updateInfo as the string "null", so this key
                            // is always written with some value.
                            defaultMMKV?.encode("update_info", Gson().toJson(updateInfo))
                        }
                        onSuccess.invoke(this)
                    }
                } else {
                    onFail.invoke(Throwable("请求出错了"))
                }
            }
        }.invokeOnCompletion {
            onComplete()
        }
    }

    /**
     * Requests presigned upload urls for the given suffixes, then uploads each file to its url.
     */
    suspend fun uploadImage(type: Int, suffixList: List<String>, filePathList: List<String>): List<ResponseCosResult> {
        // A failed apply step throws ApiException with the server's msg and code before any file
        // is touched.
        val applyCosResult = applyCosAsync(type, suffixList)
        if (applyCosResult.isSuccess().not()) {
            throw ApiException(applyCosResult.msg, applyCosResult.code)
        }
        applyCosResult.data?.let { responseCosResults ->
            val urlList = responseCosResults.map {
                it.presignedUploadUrl
            }
            // If any PUT response is unsuccessful, the whole upload throws, even if other files
            // were already uploaded.
            uploadImage(urlList, filePathList).filter {
                !it.isSuccessful
            }.run {
                if (this.isNotEmpty()) {
                    throw RuntimeException("图片上传失败")
                } else {
                    return responseCosResults
                }
            }
        }
        // Reached only when the apply call succeeded but returned null data.
        throw ApiException(applyCosResult.msg, applyCosResult.code)
    }

    /**
     * This call blocks on execute(), so it must run off the main thread; the list overload runs it
     * on Dispatchers.IO. The media type comes from the text after the last dot, so "a.png" gives
     * "image/png". A path with no dot puts the whole path after "image/".
     */
    fun uploadImage(requestUrl: String, filePath: String): Response {
        return OkHttpClient.Builder().build().newCall(
            Request.Builder()
                .url(requestUrl)
                .put(RequestBody.create(MediaType.parse("image/${filePath.substringAfterLast(".")}"), File(filePath)))
                .build()
        ).execute()
    }

    suspend fun uploadImage(urlList: List<String>, filePathList: List<String>): List<Response> {
        return withContext(Dispatchers.IO) {
            // Uploads run one after another. If filePathList is shorter than urlList, the indexing
            // throws IndexOutOfBoundsException.
            return@withContext urlList.mapIndexed { index, requestUrl ->
                uploadImage(requestUrl, filePathList[index])
            }
        }
    }

    /**
     * The IO context only covers creating the Deferred. The caller awaits it to get the actual
     * result.
     */
    suspend fun shareDiscountAsync(refId: Long, shareType: Int): Deferred<BaseResult<ShareResult>> {
        return withContext(Dispatchers.IO) {
            commonApi.shareAsync(refId, shareType)
        }
    }

    suspend fun feedbackAsync(body: RequestBody): Deferred<BaseResult<Any>> {
        return withContext(Dispatchers.IO) {
            commonApi.feedbackAsync(body)
        }
    }

    suspend fun unInterestVideo(vodId: Int): BaseResult<Any> {
        return withContext(Dispatchers.IO) {
            // The body is {"vodId": vodId}, built with Gson's JsonObject instead of org.json.
            val jsonObject = JsonObject().apply {
                addProperty("vodId", vodId)
            }
            val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
            commonApi.unInterestVideo(body)
        }
    }

    suspend fun checkUpdate(): BaseResult<ResponseBaseInfo.AppInfo.UpdateInfo> {
        return withContext(Dispatchers.IO) {
            commonApi.checkUpdate()
        }
    }

}
