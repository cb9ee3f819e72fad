/*
 * Shows one refund's details and lets the user cancel the refund, copy its number, or open a
 * consultation or platform-join screen. onCreate binds the views and click handlers, then calls
 * refreshData. refreshData fetches a RefundInfo through OrderViewModel, stores it and passes it to
 * setUIData to fill the views. Confirming a cancel, or an OK result from either child screen,
 * calls refreshData again so the screen follows the latest refund state. When the launching intent
 * has applyRefund set to true, leaving this screen first reopens OrderInfoActivity with the same
 * order_id and a close flag.
 */
package com.zenlato.app.module.order.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.order.RefundInfo
import com.zenlato.app.base.ext.lazyUnSafe
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.BasePopupWindow
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.info.data.refundReasonDesc
import com.zenlato.app.module.order.info.data.refundStatusDesc
import com.zenlato.app.module.order.info.data.refundTypeDesc
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import android.view.Gravity

class RefundInfoActivity : AbstractActivity() {
    /**
     * Created on the first copy click and reused on later clicks.
     */
    private var mClipboardManager: ClipboardManager? = null
    /**
     * Request codes checked in onActivityResult; a RESULT_OK return from either child screen
     * triggers a reload.
     */
    private val REQUEST_CONSULT_HISTORY = 129
    private val REQUEST_PLATFORM_OIN = 130
    /**
     * These lateinit views are assigned in onCreate before refreshData first runs, so setUIData
     * always finds them set.
     */
    private lateinit var tvRefundStatus: TextView
    private lateinit var tvRefundDetail: TextView
    private lateinit var tvRefundMoney: TextView
    private lateinit var tvRefundReason: TextView
    private lateinit var tvRefundDate: TextView
    private lateinit var tvRefundType: TextView
    private val refundListView: RecyclerView by lazy { findViewById(R.id.refundListView) }
    private val orderViewModel: OrderViewModel by viewModels()

    /**
     * Taken from the intent and passed unchanged to every OrderViewModel call; stays 0 when the
     * extra is missing.
     */
    private var refundId: Long = 0
    /**
     * The last successfully loaded refund, null until the first load succeeds; the consult button
     * sends 0 while it is null.
     */
    private var refundInfo: RefundInfo? = null

    private val cancelRefundLayout: LinearLayoutCompat by lazy { findViewById(R.id.cancelRefundLayout) }
    private val tvCopyRefundNumber: AppCompatTextView by lazyUnSafe { findViewById(R.id.tvCopyRefundNumber) }
    private val tvRefundNumber: AppCompatTextView by lazyUnSafe { findViewById(R.id.tvRefundNumber) }
    private val btnPlatformJoin: AppCompatTextView by lazyUnSafe { findViewById(R.id.btnPlatformJoin) }
    private val ivProductIcon: QMUIRadiusImageView by lazyUnSafe { findViewById(R.id.ivProductIcon) }
    private val tvProductName: AppCompatTextView by lazyUnSafe { findViewById(R.id.tvProductName) }
    private val tvSkuSpec: AppCompatTextView by lazyUnSafe { findViewById(R.id.tvSkuSpec) }

    override fun getLayout(): Int {
        return R.layout.activity_refund_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "\u9000\u6b3e\u72b6\u6001"

        // Read as an Int extra and widened to Long, so callers must put refund_id as an Int; a
        // Long extra is not found and gives 0.
        refundId = intent.getIntExtra("refund_id",0).toLong()

        tvRefundStatus = findViewById(R.id.tvRefundStatus)
        tvRefundDetail = findViewById(R.id.tvRefundDetail)
        tvRefundMoney = findViewById(R.id.tvRefundMoney)
        tvRefundReason = findViewById(R.id.tvRefundReason)
        tvRefundDate = findViewById(R.id.tvRefundDate)
        tvRefundType = findViewById(R.id.tvRefundType)

        val btnCanelRefund = findViewById<TextView>(R.id.btnCancelRefund)
        btnCanelRefund.singleClick {
            cancelRefund()
        }

        val consultLayout = findViewById<View>(R.id.consultLayout)
        consultLayout.singleClick {
            startActivityForResult(
                Intent(
                    this@RefundInfoActivity,
                    ConsultActivity::class.java
                )
                .putExtra("refund_id", refundInfo?.refundId?:0),
                REQUEST_CONSULT_HISTORY
            )
        }
        tvCopyRefundNumber.singleClick {
            // Copies the trimmed refund number that setUIData last wrote into tvRefundNumber; a
            // null text skips the copy and the toast.
            val copyText = tvRefundNumber.text?.toString()?.trim() ?: return@singleClick
            if (mClipboardManager == null) {
                mClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            val mClipData = ClipData.newPlainText("", copyText)
            mClipboardManager?.setPrimaryClip(mClipData)
            showToast("\u590d\u5236\u6210\u529f")
        }
        // Sends the refundId from the intent, while the consult button sends the id from the
        // loaded refundInfo.
        btnPlatformJoin.singleClick {
            startActivityForResult(
                Intent(this@RefundInfoActivity, PlatformJoinActivity::class.java)
                .putExtra("refund_id", refundId),
                REQUEST_PLATFORM_OIN
            )
        }

        // First load; until it completes the views keep their layout defaults.
        refreshData()


    }

    /**
     * Builds a full-screen popup (-1 is MATCH_PARENT for width and height); only the confirm
     * button sends the cancel request.
     */
    private fun cancelRefund() {
        val pop = BasePopupWindow.Builder(this)
            .touchable(true)
            .focusable(true)
            .outsideTouchable(true)
            .layout(R.layout.dialog_refund)
            .width(-1)
            .height(-1)
            .build()
            .create()

        val contentView = pop.contentView
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            pop.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            pop.dismiss()
            // The popup is dismissed before the request starts. On success the cancel row is
            // hidden at once and the data is reloaded; on failure the error message is shown as a
            // toast.
            launchWithNullResult2(
                {
                    orderViewModel.cancelRefundAsync(refundId)
                },
                {
                    cancelRefundLayout.visibility = View.GONE
                    refreshData()
                },
                {
                    ToastUtils.showShort(it.message)
                },
                true
            )
        }
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun refreshData() {
        // The error callback is empty, so a failed load leaves whatever the views already show.
        launchWithNonResult1(
            {
                orderViewModel.refundInfoAsync(refundId)
            },
            {
                refundInfo = it
                setUIData(it)
            },
            {
            },
            true
        )
    }

    private fun setUIData(it: RefundInfo) {
        // Status, reason and type texts come from refundStatusDesc, refundReasonDesc and
        // refundTypeDesc, indexed by the raw codes in RefundInfo.
        tvRefundStatus.text = refundStatusDesc[it.status]
        // Only the first history entry counts; with null or empty history, isPlatformJoin is false
        // and the button is hidden.
        val history = it.history?.firstOrNull()
        val isPlatformJoin = history?.type == 305 || history?.type == 301
        btnPlatformJoin.visibility = if(isPlatformJoin) View.VISIBLE else View.GONE
        Glide.with(this)
            .load(generateImgPath(it.skuImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivProductIcon)
        tvProductName.text = it.goodsTitle
        tvSkuSpec.text = it.skuSpec
        tvRefundNumber.text = it.refundNo
        // amount is divided by 100 before formatting, so 1999 becomes 19.99f.
        tvRefundMoney.text = formatPrice(it.amount / 100f)
        tvRefundReason.text = refundReasonDesc[it.reason]
        tvRefundDate.text = it.createtime
        tvRefundType.text = refundTypeDesc[it.type]
        // The cancel row appears only while status is 1, which also means it is hidden again after
        // a cancel and reload.
        cancelRefundLayout.visibility = if (it.status == 1) View.VISIBLE else View.GONE

    }

    /**
     * With applyRefund set, NEW_TASK and CLEAR_TOP make OrderInfoActivity come to the front with
     * close=true and the order_id read as a Long extra (default 0), after which this screen
     * finishes.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("applyRefund", false)){
            startActivity(
                Intent(this, OrderInfoActivity::class.java)
                    .putExtra("close",true)
                    .putExtra("order_id", intent.getLongExtra("order_id",0))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )

        }
        super.onBackPressed()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return from either child screen, or any other request code, keeps the
        // current data.
        if ((requestCode == REQUEST_CONSULT_HISTORY || requestCode == REQUEST_PLATFORM_OIN) && resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }
    /**
     * Applies the same OrderInfoActivity redirect as onBackPressed when the screen is closed
     * through finishCurrentActivity.
     */
    override fun finishCurrentActivity() {
        if (intent.getBooleanExtra("applyRefund", false)){
            startActivity(
                Intent(this, OrderInfoActivity::class.java)
                    .putExtra("order_id", intent.getLongExtra("order_id",0))
                    .putExtra("close",true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        super.finishCurrentActivity()

    }

}
