/*
 * Lets the user pick a delivery company on another screen and enter a tracking number for a
 * refund, then submits both through the order view model and closes with RESULT_OK. The refund id
 * comes from the launching intent, the picker's result is kept in a field and shown in a text
 * view, and submission checks that field and both text views before sending.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.bean.DeliveryCompany
import com.prinoza.hhw.android.R

/**
 * 填写单号
 */
class FillDeliveryNumberActivity : AbstractActivity() {
    private val tvDeliveryCompany by lazy { findViewById<TextView>(R.id.tvDeliveryCompany) }
    private val tvDeliveryNumber by lazy { findViewById<TextView>(R.id.tvDeliveryNumber) }
    private val orderViewModel by viewModels<OrderViewModel>()
    private lateinit var launcher: ActivityResultLauncher<Int>
    /**
     * Stays 0 when the launching intent has no "refund_id" extra.
     */
    private var refundId = 0
    private var deliveryCompany: DeliveryCompany? = null

    override fun getLayout() = R.layout.activity_fill_delivery_number

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "填写单号"
        initData()
    }

    private fun initData() {
        refundId = intent.getIntExtra("refund_id", 0)
        // Registration runs from onCreate because result launchers must be registered before the
        // activity is started.
        launcher = registerForActivityResult(object : ActivityResultContract<Int, DeliveryCompany?>() {
            override fun createIntent(context: Context, input: Int): Intent {
                return Intent(context, SelectDeliveryCompanyActivity::class.java)
            }

            // Returns null when the picker is cancelled or its result lacks a DeliveryCompany, so
            // the callback then clears any earlier choice and its label.
            override fun parseResult(resultCode: Int, intent: Intent?): DeliveryCompany? {
                return if (resultCode == RESULT_OK) {
                    intent?.getSerializableExtra("delivery_company") as? DeliveryCompany
                } else null
            }
        }) { deliveryCompany ->
            this.deliveryCompany = deliveryCompany
            tvDeliveryCompany.text = deliveryCompany?.name
        }
    }

    fun selectDelivery(view: View) {
        // createIntent ignores its Int input, so this value never reaches the picker.
        launcher.launch(9000)
    }

    fun fillDelivery(view: View) {
        val dcStr = tvDeliveryCompany.text.toString().trim()
        // Both the stored company and its shown label must be present; the non-null assertion
        // below relies on this check.
        if (deliveryCompany == null || TextUtils.isEmpty(dcStr)) {
            ToastUtils.showShort("未选择物流公司")
            return
        }
        val dnStr = tvDeliveryNumber.text.toString().trim()
        if (TextUtils.isEmpty(dnStr)) {
            ToastUtils.showShort("物流单号不能为空")
            return
        }
        // Sends the refund id, the company id and the trimmed number; the next block reports
        // RESULT_OK to the caller and closes this screen.
        launchWithNullResult2({
            orderViewModel.fillDeliveryNumberAsync(refundId, deliveryCompany!!.id, dnStr)
        }, {
            setResult(RESULT_OK)
            finish()
        }, {})
    }

}
