/*
 * Shows one of three success screens chosen by the "pageCode" extra, setting an image, a caption
 * and button labels in onCreate, then wiring the two buttons to navigation methods that start
 * another screen and finish this one. The order id read from the intent is kept in a field for
 * gotoComment. On the payment screen the buttons are labelled at once but only get click handlers
 * after a pause, while a loading indicator shows.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DealSuccessActivity : AbstractActivity() {
    companion object {

        /**
         * Values of the "pageCode" extra; a missing extra reads as 0 and so opens the deal screen.
         */
        const val PAGE_CODE_DEAL_SYS = 0
        const val PAGE_CODE_DEAL_EVA = 1
        const val PAGE_CODE_DEAL_PAY = 2
    }

    lateinit var ivDealStatus: ImageView
    lateinit var tvDealDesc: TextView
    lateinit var btnComment: Button
    lateinit var btnReturnToOrder: Button

    var pageCode: Int = 0
    /**
     * Stays 0 unless pageCode is 0 or 2, and also when the "order_id" extra is missing.
     */
    var orderId: Long = 0

    override fun getLayout(): Int {
        return R.layout.activity_deal_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        ivDealStatus = findViewById(R.id.ivDealStatus)
        tvDealDesc = findViewById(R.id.tvDealDesc)
        btnComment = findViewById(R.id.btnComment)
        btnReturnToOrder = findViewById(R.id.btnReturnToOrder)
        // A value other than 0, 1 or 2 matches no branch, which leaves the layout's defaults and
        // both buttons without click handlers.
        pageCode = intent.getIntExtra("pageCode", 0)
        when(pageCode) {
            PAGE_CODE_DEAL_SYS -> {
                orderId = intent.getLongExtra("order_id", 0)
                ivDealStatus.setImageResource(R.drawable.successful_deal)
                tvDealDesc.text = "交易成功"
                btnComment.text = "立即评价"
                btnComment.singleClick {

                    gotoComment()
                }
                btnReturnToOrder.text = "返回订单"
                btnReturnToOrder.singleClick {

                    startActivity(
                        Intent(this, OrderActivity::class.java).putExtras()
                    )
                    finish()
                }
            }
            PAGE_CODE_DEAL_EVA -> {
                ivDealStatus.setImageResource(R.drawable.successful_evaluation)
                tvDealDesc.text = "评价成功！"
                btnComment.text = "返回商城首页"
                btnComment.singleClick {

                    gotoStoreHome()
                }
                // The evaluation screen keeps only one button, which leads to the store home.
                btnReturnToOrder.visibility = View.GONE
            }
            PAGE_CODE_DEAL_PAY -> {
                // The indicator is dismissed when the coroutine completes, including when it is
                // cancelled because lifecycleScope ends on destroy during the delay.
                val loading = this.showLoading()
                lifecycleScope.launch {
                    orderId = intent.getLongExtra("order_id", 0)
                    ivDealStatus.setImageResource(R.drawable.successful_pay)
                    tvDealDesc.text = "支付成功！"
                    btnComment.text = "返回首页"
                    btnReturnToOrder.text = "查看订单"
                    // Buttons only get their click handlers after a short pause
                    delay(3000)
                    btnComment.singleClick {

                        gotoHome()
                    }
                    btnReturnToOrder.singleClick {

                        startActivity(
                            Intent(this@DealSuccessActivity, OrderActivity::class.java).putExtras()
                        )
                        finish()
                    }
                }.invokeOnCompletion {
                    loading.dismiss()
                }
            }
        }
    }

    fun gotoStoreHome() {
        val data = Bundle()
        data.putInt("show_index", 1)
        // CLEAR_TOP with NEW_TASK brings an existing MainActivity to the front instead of stacking
        // a new one; gotoHome does the same with show_index 0.
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("show_index", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    fun gotoHome() {
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("show_index", 0)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    /**
     * Sends the orderId field, which stays 0 when this screen was opened for an evaluation.
     */
    fun gotoComment() {
        startActivity(
            Intent(this, OrderCommentActivity::class.java)
                .putExtra("order_id", orderId)
        )
        finish()
    }

    /**
     * Empty and without a super call, so the back key does nothing and the user must leave through
     * a button.
     */
    override fun onBackPressed() {

    }

    /**
     * Left empty, so the base class behaviour of this method does not run for this screen.
     */
    override fun finishCurrentActivity() {

    }


}
