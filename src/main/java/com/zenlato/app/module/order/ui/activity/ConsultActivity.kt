/*
 * Shows a refund's negotiation history as a list. onCreate reads the refund id, sets row spacing
 * and click handling, then calls refreshData, which loads the refund through OrderViewModel and
 * passes the result to inflate to fill RefundInfoAdapter. Tapping a row's delivery-number control
 * opens either a delivery-info screen or a number-entry screen. Returning from the number-entry
 * screen with RESULT_OK reloads the list. Closing by back press or finishCurrentActivity sets
 * RESULT_OK for the caller.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.order.RefundInfo
import com.zenlato.app.base.ext.lazyUnSafe
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.adapter.RefundInfoAdapter
import com.prinoza.hhw.android.R

class ConsultActivity : AbstractActivity() {

    private var refundId = 0

    val orderViewModel by viewModels<OrderViewModel>()

    val mRefundListView by lazyUnSafe { findViewById<RecyclerView>(R.id.mRefundListView) }

    private val refundInfoAdapter = RefundInfoAdapter()

    override fun getLayout(): Int {
        return R.layout.activity_consult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "协商记录"
        // Defaults to 1 when the extra is missing. The id stays an Int here but is sent as a Long
        // to the view model and the delivery-info screen.
        refundId = intent.getIntExtra("refund_id", 1)

        val margin = resources.getDimensionPixelSize(R.dimen.dp_15)
        val topMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_22)
        // Every row gets side and top margins, and only the last row also gets the bottom margin.
        // For example, with 5 items only position 4 gets bottomMargin.
        mRefundListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.right = margin
                outRect.left = margin
                outRect.top = topMargin
                val vc = parent.layoutManager!!.itemCount
                val position = parent.layoutManager?.getPosition(view)
                val lastPosition = vc - 1
                if (position == lastPosition) {
                    outRect.bottom = bottomMargin
                }
            }
        })
        mRefundListView.adapter = refundInfoAdapter
        refundInfoAdapter.singleChildViewClick { view, position ->
            val vId = view.id
            // Every row is cast to RefundInfo.History, so the adapter's data must hold only
            // History items.
            val bean = refundInfoAdapter.data[position] as RefundInfo.History
            val type = bean.type
            if (vId == R.id.tvInputOrderNumber) {
                // History type 205 shows the existing delivery info instead of asking for a number
                if (type == 205) {
                    startActivity(
                        Intent(
                            this,
                            OrderDeliveryInfoActivity::class.java
                        ).putExtra("from_type", 2).putExtra("refund_id", refundId.toLong())
                    )
                } else {
                    // Request code 111 must match the check in onActivityResult. The type 205
                    // branch uses startActivity, so returning from it never triggers a refresh.
                    startActivityForResult(
                        Intent(
                            this,
                            FillDeliveryNumberActivity::class.java
                        ).putExtra("refund_id", refundId),
                        111
                    )
                }
            }
        }
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed number entry leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 111) {
            refreshData()
        }
    }

    fun refreshData() {
        // The fetched RefundInfo is handed to inflate; the third callback does nothing.
        launchWithNonResult1(
            { orderViewModel.refundInfoAsync(refundId.toLong()) },
            { inflate(it) }, {}, true
        )
    }

    fun inflate(data: RefundInfo) {
        val history = data.history
        // A null or empty history leaves the adapter untouched, so the earlier rows, refundInfo
        // and refund type all stay as they were.
        if (!history.isNullOrEmpty()) {
            refundInfoAdapter.let {
                it.refundInfo = data
                it.setRefundType(data.type)
                it.setList(history)
            }
        }
    }

    /**
     * Both exit paths set RESULT_OK, so the caller sees success however this screen closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_OK)
        finish()
    }

    override fun finishCurrentActivity() {
        setResult(RESULT_OK)
        super.finishCurrentActivity()
    }

    companion object {

    }
}
