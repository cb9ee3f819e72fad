/*
 * Lets the user request a refund for one order item and submits it to the server. onCreate reads
 * the item from the launching intent, fills in its price details and starts a JSON body in
 * applyRefundBody. The amount watcher and commitRefund overwrite "amount", selectRefundReason sets
 * "reason", upload fills "imgs", and applyRefund adds "remark" and posts the body. commitRefund
 * checks the input and either submits at once or first gets upload slots and PUTs every picture.
 * When the server accepts the request, RefundInfoActivity opens with the refund id and this screen
 * finishes.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.bean.ResponseCosResult
import com.zenlato.app.base.bean.order.OrderRefundInfoModel
import com.zenlato.app.base.bean.order.RefundInfo
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.formatPriceWithoutUnit
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.strToLong
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.base.ext.toStringBuilder
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.base.widget.SingleNumberLineEditText
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.bean.RefundReason
import com.zenlato.app.module.order.ui.adapter.RefundReasonAdapter
import com.prinoza.hhw.android.R
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class ApplyRefundActivity : AbstractActivity() {
    /**
     * The "order_id" extra is only passed on to RefundInfoActivity; the request body uses
     * orderDetailInfo.orderId instead.
     */
    private var orderId = 0L
    private lateinit var orderDetailInfo: OrderRefundInfoModel
    val tvProductName by lazy { findViewById<TextView>(R.id.tvProductName) }
    val tvProductSpecification by lazy { findViewById<TextView>(R.id.tvProductSpecification) }
    val tvTotalPrice by lazy { findViewById<TextView>(R.id.tvTotalPrice) }
    val tvProductNumber by lazy { findViewById<TextView>(R.id.tvProductNumber) }
    val tvProductPrice by lazy { findViewById<TextView>(R.id.tvProductPrice) }
    val tvPayPrice by lazy { findViewById<TextView>(R.id.tvPayPrice) }
    val tvDeliveryPrice by lazy { findViewById<TextView>(R.id.tvDeliveryPrice) }
    val ivProductIcon by lazy { findViewById<ImageView>(R.id.ivProductIcon) }
    private val btnCommitRefund by lazy { findViewById<TextView>(R.id.btnCommitRefund) }
    val tvOptionalReason by lazy { findViewById<EditText>(R.id.tvOptionalReason) }
    val tvRefundDescLength by lazy { findViewById<TextView>(R.id.tvRefundDescLength) }
    val tvRefundReason by lazy { findViewById<TextView>(R.id.tvRefundReason) }

    val tvRefundMoney by lazy { findViewById<SingleNumberLineEditText>(R.id.tvRefundMoney) }
    val refundImageListView by lazy { findViewById<CommentPictureListView>(R.id.refundImageListView) }
    val orderViewModel by viewModels<OrderViewModel>()

    /**
     * Request body built up across the whole screen, with the keys orderId, type, amount, reason,
     * imgs and remark; applyRefund serializes it at the moment it is called.
     */
    private val applyRefundBody = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val refundTitle = intent.getStringExtra("refund_title")
        toolbarTitle.text = String.format("我要退款(%s)", refundTitle)
        orderId = intent.getLongExtra("order_id", 0L)
        // The non-null cast throws if the "order_detail" extra is missing or is not an
        // OrderRefundInfoModel.
        orderDetailInfo = intent.getSerializableExtra("order_detail") as OrderRefundInfoModel
        applyRefundBody.put("orderId", orderDetailInfo.orderId.strToLong())
        // "type" falls back to 1 when the launching intent has no "refund_index".
        applyRefundBody.put("type", intent.getIntExtra("refund_index", 1))
        tvProductName.text = orderDetailInfo.goodsTitle ?: ""
        tvProductSpecification.text = orderDetailInfo.skuSpec ?: ""
        tvProductPrice.text = orderDetailInfo.skuPrice.toPrice(false)
        tvProductNumber.text = toStringBuilder(
            getString(R.string.commodity_number_symbol),
            orderDetailInfo.skuCount ?: ""
        )

        tvDeliveryPrice.text = orderDetailInfo.deliveryAmount.toPrice(false)

        tvPayPrice.text = orderDetailInfo.totalAmount.toPrice(false)

        // Goods subtotal is unit price times count, e.g. skuPrice 1250 and skuCount "3" give 3750
        // before toPrice formats it; a null skuPrice counts as 0.
        tvTotalPrice.text =
            (orderDetailInfo.skuPrice ?: 0L).times(orderDetailInfo.skuCount.strToLong()).toPrice(false)
        tvRefundMoney.setText(orderDetailInfo.totalAmount.toPrice(false))
        applyRefundBody.put("amount", orderDetailInfo.totalAmount)
        tvRefundMoney.setOnTextChangeCallback(object : SingleNumberLineEditText.OnTextChangeCallback {
            override fun afterTextChanged(content: String?) {
                var res = 0

                try {
                    // Typed text is in yuan and becomes cents, e.g. "12.34" gives 1234; extra
                    // decimals are truncated ("1.239" gives 123), and text that cannot be parsed
                    // leaves res at 0.
                    res = content?.trim()?.toBigDecimal()?.movePointRight(2)?.toInt() ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The amount is capped at the order total, e.g. total 3750 and input "40" (4000)
                // sets res to 3750 and rewrites the field with that value.
                val maxCurAmount = (orderDetailInfo.totalAmount ?: 0L).toInt()
                if (maxCurAmount < res) {
                    res = maxCurAmount
                    tvRefundMoney.setText(res.formatPriceWithoutUnit())
                }
                applyRefundBody.put("amount", res)
            }

        })
        Glide.with(this@ApplyRefundActivity)
            .load(orderDetailInfo.goodsImg.generateImgPath()).error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder).into(ivProductIcon)


        tvOptionalReason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val reasonText = s?.toString()?.trim()
                // The counter shows the trimmed length against a fixed 20, e.g. "  abc " shows
                // 3/20; it does not stop longer input.
                if (reasonText?.isNotEmpty() == true) {
                    val length = reasonText.length
                    tvRefundDescLength.text = String.format("%d/%d", length, 20)
                } else {
                    tvRefundDescLength.text = String.format("%d/%d", 0, 20)
                }

            }


        })
    }

    override fun getLayout(): Int {
        return R.layout.activity_apply_refund
    }

    /**
     * Used only to request the upload slots for refund pictures.
     */
    val commonViewModel by viewModels<CommonViewModel>()

    /**
     * Shared by commitRefund and selectRefundReason, so a tap on either within 500 ms of the other
     * is ignored.
     */
    private var lastCommitTime = 0L
    fun commitRefund(view: View) {
        // Ignore repeated taps within 500 ms
        if (System.currentTimeMillis() - lastCommitTime < 500) {
            // Each ignored tap also restarts the 500 ms window, so steady rapid tapping stays
            // ignored.
            lastCommitTime = System.currentTimeMillis()
            return
        }
        lastCommitTime = System.currentTimeMillis()
        // getInt throws when no reason has been picked, and that maps to 0, which blocks
        // submission.
        val reason = try {
            applyRefundBody.getInt("reason")
        } catch (e: Exception) {
            0
        }
        if (reason < 1) {
            showToast("未选择退款类型")
            return
        }
        val originalRefundMoney = tvRefundMoney.text.toString().trim()
        if (originalRefundMoney.isEmpty()) {
            showToast("未输入退款金额")
            return
        }
        // A trailing dot such as "12." is rejected before parsing.
        if (originalRefundMoney.endsWith(".")) {
            showToast("退款金额格式不正确")
            return
        }
        // The amount is in cents, e.g. "12.34" gives 1234. Input is not capped again here, and
        // toBigDecimal throws on text it cannot parse.
        val res = originalRefundMoney.toBigDecimal().movePointRight(2).toInt()
        applyRefundBody.put("amount", res)
        // Without pictures the body is posted with no "imgs" key.
        val adapterPictureList = refundImageListView.getAdapterPictureList()
        if (adapterPictureList.isEmpty()) {
            applyRefund()
            return
        }
        // One file extension per picture with a non-empty url, e.g. "/sdcard/a.jpg" gives "jpg";
        // pictures without a url are skipped.
        val typeArray = mutableListOf<String>()
        adapterPictureList.forEach {
            val curUrl = it.url
            if (curUrl?.isNotEmpty() == true) {
                typeArray.add(curUrl.substringAfterLast("."))
            }
        }
        launchUI({
            // A failed slot request or an empty slot list throws inside launchUI, so no picture is
            // uploaded and no refund is posted.
            val cosResult = commonViewModel.applyCosAsync(8, typeArray)
            if (!cosResult.isSuccess()) {
                throw ApiException(cosResult.msg, cosResult.code)
            }
            val cosResultList = cosResult.data
            if (cosResultList.isNullOrEmpty()) {
                throw ApiException(cosResult.msg, cosResult.code)
            }
            val upload: List<Deferred<Unit>> = upload(cosResultList)
            val execResult = upload.awaitAll()
            // awaitAll returns one Unit per deferred, so this is empty only when no uploads were
            // started. A failed PUT throws, and the refund is not submitted.
            if (execResult.isEmpty()) {
                throw RuntimeException("图片上传失败")
            }
            applyRefund()
        })
    }

    /**
     * Starts one PUT per upload slot and returns the deferreds without waiting; the caller must
     * await them before applyRefund reads "imgs". A PUT that the server refuses throws.
     */
    suspend fun upload(cosResultList: List<ResponseCosResult>): List<Deferred<Unit>> {
        // The async children are started inside this withContext scope, so it returns only after
        // every PUT has finished. A failed PUT cancels the others and is rethrown here, before
        // awaitAll runs.
        return withContext(Dispatchers.Default) {
            val result = mutableListOf<Deferred<Unit>>()
            val imgs = JSONArray()
            // The array goes into the body before any upload, and the same object is filled as
            // PUTs succeed, so the serialized body sees every added path.
            applyRefundBody.put("imgs", imgs)
            // A new client is built on each call.
            val okHttpClient = OkHttpClient.Builder().build()
            val adapterPictureList = refundImageListView.getAdapterPictureList()
            with(this) {
                cosResultList.forEach {
                    // Each slot's index selects a picture in the adapter list, and the !! throws
                    // if that picture's url is null.
                    val curUrl = adapterPictureList[it.index].url
                    val request = Request.Builder()
                        .url(it.presignedUploadUrl)
                        .put(RequestBody.create(MediaType.parse("image/*"), File(curUrl!!)))
                        .build()
                    val asyncDeferred = async<Unit>(Dispatchers.IO) {
                        // execute blocks, which is why each call runs on Dispatchers.IO.
                        val resp = okHttpClient.newCall(request).execute()
                        if (resp.isSuccessful) {
                            // JSONArray is not synchronized, so puts from the IO threads lock on
                            // it. Paths are added in completion order, not picture order.
                            synchronized(imgs) { imgs.put(it.path) }
                        } else throw RuntimeException("图片上传失败")
                    }
                    result.add(asyncDeferred)
                }
            }
            result
        }
    }

    /**
     * The remark is added only when the trimmed text is non-empty. It must run after the uploads,
     * because the body is serialized here.
     */
    fun applyRefund() {
        val reason = tvOptionalReason.text.toString().trim()
        if (reason.isNotEmpty()) {
            applyRefundBody.put("remark", reason)
        }
        val body = RequestBody.create(MediaType.parse("application/json"), applyRefundBody.toString())
        // On success the refund id from the response goes to RefundInfoActivity with both order
        // ids, and this activity finishes; onError adds no handling of its own.
        launchWithNullResult2({ orderViewModel.applyRefundAsync(body) },
            isShowLoading = true,
            onSuccess = { refundInfo: RefundInfo? ->
                val intent = Intent(this@ApplyRefundActivity, RefundInfoActivity::class.java)
                startActivity(
                    intent.putExtra("applyRefund", true).putExtra("order_id", orderId)
                        .putExtra("order_child_id", orderDetailInfo.orderId)
                        .putExtra("refund_id", refundInfo?.refundId)
                )
                finish()
            }, onError = {
            })
    }


    /**
     * The indexes 1 to 10 are the values sent as "reason". The list lives as long as the activity,
     * so selected flags carry over between popup openings.
     */
    private val refundReasonList = listOf(
        RefundReason("与商家协商一致/无理由退款", false, 1),
        RefundReason("退运费", false, 2),
        RefundReason("大小/尺寸/重量/与商品描述不符", false, 3),
        RefundReason("生产日期/保质期与商品描述不符", false, 4),
        RefundReason("规格/产地/成分描述不符", false, 5),
        RefundReason("商品腐烂变质死亡", false, 6),
        RefundReason("少发/漏发", false, 7),
        RefundReason("包装/商品破损", false, 8),
        RefundReason("卖家发错货", false, 9),
        RefundReason("其它", false, 10),
    )

    fun selectRefundReason(view: View) {
        if (System.currentTimeMillis() - lastCommitTime < 500) {
            lastCommitTime = System.currentTimeMillis()
            return
        }
        lastCommitTime = System.currentTimeMillis()
        val popupWindow = showPopupWindow(this, R.layout.popup_refund_reason)
        val refundReasonListView =
            popupWindow.contentView.findViewById<RecyclerView>(R.id.refundReasonListView)
        val adapter = RefundReasonAdapter()
        refundReasonListView.adapter = adapter
        adapter.addData(refundReasonList)
        // Assumes an item's index is its position plus one, e.g. a selected item with index 7
        // gives position 6; with nothing selected it falls back to 0.
        var preSelectedPos = 0
        preSelectedPos = refundReasonList.find {
            it.selected
        }?.index?.minus(1) ?: 0
        // Marks the tapped row, clears the previous row, refreshes both, stores the reason index
        // and closes the popup.
        adapter.setOnItemClickListener { _, _, position ->
            val selectData = adapter.data[position]
            tvRefundReason.text = selectData.reason
            selectData.selected = true
            val preSelected = adapter.data[preSelectedPos]
            preSelected.selected = false
            adapter.notifyItemChanged(position)
            adapter.notifyItemChanged(preSelectedPos)
            applyRefundBody.put("reason", selectData.index)
            preSelectedPos = position
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<ImageView>(R.id.ivClosePopup).setOnClickListener {
            popupWindow.dismiss()
        }
        // The popup is anchored to the bottom of the window's decor view.
        popupWindow.showAtLocation(
            window.decorView, Gravity.BOTTOM, 0, 0
        )
    }
}
