/*
 * Shows a refund summary for one child order and hands the user's refund choice to
 * ApplyRefundActivity. onCreate reads the child order id and asks orderViewModel for the refund
 * info. On success, initViews caches the model in orderDetailInfo and fills the product, price and
 * image views. The two clickable layouts call refund, which forwards the cached model, so clicks
 * have no effect until the fetch has succeeded.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.order.OrderRefundInfoModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.base.ext.toStringBuilder
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.OrderViewModel
import com.prinoza.hhw.android.R

class RefundActivity : AbstractActivity() {

    /**
     * These lookups run on first access, which must come after the layout is inflated, or the
     * non-null view types fail.
     */
    val tvProductName: TextView by lazy { findViewById(R.id.tvProductName) }
    val tvProductSpecification: TextView by lazy { findViewById(R.id.tvProductSpecification) }
    val tvUnitPrice: TextView by lazy { findViewById(R.id.tvUnitPrice) }
    val tvProductNumber: TextView by lazy { findViewById(R.id.tvProductNumber) }
    val tvProductPrice: TextView by lazy { findViewById(R.id.tvProductPrice) }
    val tvPayPrice: TextView by lazy { findViewById(R.id.tvPayPrice) }
    val tvDeliveryPrice: TextView by lazy { findViewById(R.id.tvDeliveryPrice) }
    val ivProductIcon: ImageView by lazy { findViewById(R.id.ivProductIcon) }

    val orderViewModel: OrderViewModel by viewModels()

    private var orderDetailInfo: OrderRefundInfoModel? = null
    private var orderChildId: Long = 0L


    override fun getLayout() = R.layout.activity_refund

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "退款"

        // A missing extra gives 0, and the request is still sent with that id.
        orderChildId = intent.getLongExtra("order_child_id", 0)

        launchWithNullResult2(
            {
                orderViewModel.getOrderRefundInfo(orderChildId)
            },
            {
                // The !! makes a null fetch result throw here instead of reaching initViews.
                initViews(it!!)
            },
            {

            },
            true
        )

        // The two layouts differ only in the title and index extras (1 or 2) that
        // ApplyRefundActivity receives.
        findViewById<ConstraintLayout>(R.id.refundWithoutGoods).singleClick {
            refund("无需退货", 1)
        }

        findViewById<ConstraintLayout>(R.id.refundLayout).singleClick {
            refund("退货退款", 2)
        }
    }

    fun initViews(orderDetailInfo: OrderRefundInfoModel) {
        // Caching the model here is what lets refund proceed; before this runs, refund returns
        // early.
        this@RefundActivity.orderDetailInfo = orderDetailInfo
        tvProductName.text = orderDetailInfo.goodsTitle.orEmpty()
        tvProductSpecification.text = orderDetailInfo.skuSpec.orEmpty()
        tvUnitPrice.text = orderDetailInfo.skuPrice.toPrice(false)
        tvProductNumber.text = toStringBuilder(
            getString(R.string.commodity_number_symbol),
            orderDetailInfo.skuCount.orEmpty()
        )
        tvDeliveryPrice.text = orderDetailInfo.deliveryAmount.toPrice(false)
        // For example, totalAmount 1500 and deliveryAmount 200 give a product price of 1300, and a
        // null amount counts as 0 in that subtraction.
        tvPayPrice.text = orderDetailInfo.totalAmount.toPrice(false)
        // product price is the total without the delivery fee
        tvProductPrice.text = ((orderDetailInfo.totalAmount ?: 0L) - (orderDetailInfo.deliveryAmount
            ?: 0L)).toPrice(false)

        // The same placeholder drawable is shown while loading and when loading fails.
        Glide.with(this)
            .load(generateImgPath(orderDetailInfo.goodsImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivProductIcon)
    }

    fun refund(refundTitle: String, refundIndex: Int) {
        // This guards against clicks made before the refund info has loaded.
        val detail = orderDetailInfo ?: return
        // This id is read from a separate extra, "order_id", and defaults to 0 when absent.
        val orderId = intent.getLongExtra("order_id", 0)
        startActivity(
            Intent(this, ApplyRefundActivity::class.java).apply {
                putExtra("order_id", orderId)
                putExtra("refund_title", refundTitle)
                putExtra("refund_index", refundIndex)
                // This putExtra overload compiles only because the model is Parcelable or
                // Serializable.
                putExtra("order_detail", detail)
            }
        )
    }


}
