/*
 * Shows a paged list of refund records in a RecyclerView, loading pages through
 * OrderViewModel.getRefundList and wiring pull-to-refresh and load-more from a SmartRefreshLayout
 * into the adapter. onViewCreated must call initView, initAdapter, initListener and refreshData in
 * that order, because each step uses views or pages the one before it created. mCurrentPage is
 * shared by refresh, load-more and the success callback. Tapping a row or its check button opens
 * RefundInfoActivity with that row's refund id.
 */
package com.zenlato.app.module.order.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ext.errorData
import com.zenlato.app.base.ext.loadData
import com.zenlato.app.base.ext.refreshLoadMore
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.bean.order.RefundOfPaymentModel
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.base.widget.EmptyView
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.info.data.errorPage
import com.zenlato.app.module.order.info.data.orderLoadingPage
import com.zenlato.app.module.order.ui.activity.RefundInfoActivity
import com.zenlato.app.module.order.ui.adapter.RefundOfPaymentAdapter
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

class RefundOfPaymentFragment : AbstractFragment() {
    /**
     * Page requested by load-more. It is reset to 0 on refresh and moves forward only through the
     * increment callback handed to mAdapter.loadData.
     */
    private var mCurrentPage = 0

    val orderViewModel: OrderViewModel by viewModels()
    lateinit var smartRefreshLayout: SmartRefreshLayout
    val mAdapter by lazy {
        RefundOfPaymentAdapter()
    }
    lateinit var mEmptyView: EmptyView

    companion object {
        fun newInstance(): RefundOfPaymentFragment {
            return RefundOfPaymentFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_refund_of_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initAdapter()
        // Must come after initAdapter, because it reads errorPageView, a lateinit set there. In
        // the other order it throws UninitializedPropertyAccessException.
        initListener()
        refreshData()
    }

    fun initListener() {
        mAdapter.refreshLoadMore(smartRefreshLayout, { refreshData() }, { loadMoreData() })

        // activity?.let skips the launch when the fragment is detached. refundId goes through
        // toInt(), and 0L is sent when it is null.
        mAdapter.singleClick { _, position ->
            mAdapter.data[position].apply {
                activity?.let {
                    it.startActivity(
                        Intent(it, RefundInfoActivity::class.java).putExtras("refund_id" to (refundId?.toInt() ?: 0L))
                    )
                }
            }
        }

        mAdapter.singleChildViewClick { view, position ->
            val model: RefundOfPaymentModel = mAdapter.data[position]
            when (view.id) {
                R.id.tvCheckRefund -> {
                    activity?.let {
                        it.startActivity(
                            Intent(it, RefundInfoActivity::class.java).putExtras("refund_id" to (model.refundId?.toInt() ?: 0L))
                        )
                    }
                }
            }
        }

        // The retry button on the error page always reloads from page 0.
        val view = errorPageView.findViewById<View>(R.id.btnErrorRetry)
        view.singleClick {
            refreshData()
        }
    }

    fun refreshData() {
        // Each call launches its own coroutine in lifecycleScope, so a pending request is
        // cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            loadData(0)
        }

    }

    fun loadMoreData() {
        lifecycleScope.launch {
            loadData(mCurrentPage)
        }
    }

    lateinit var errorPageView: View
    fun initAdapter() {
        val manager = LinearLayoutManager(requireContext())
        rvRefund.layoutManager = manager
        rvRefund.adapter = mAdapter
        errorPageView = errorPage()
        // The loading page stays as the empty view until a result arrives. loadData then swaps in
        // mEmptyView or errorPageView.
        mAdapter.setEmptyView(orderLoadingPage())

    }

    lateinit var rvRefund: RecyclerView
    fun initView(view: View) {
        smartRefreshLayout = view.findViewById(R.id.refundSmartRefreshLayout)
        rvRefund = view.findViewById(R.id.rvRefund)
        mEmptyView = EmptyView(requireContext()).setEmptyText(getString(R.string.no_after_sales_order))

    }

    /**
     * A page of 0 resets mCurrentPage before the request, so the success path counts pages again
     * from zero.
     */
    suspend fun loadData(page: Int) {
        if (page == 0) {
            mCurrentPage = 0
        }

        launchWithNullResult2({
            orderViewModel.getRefundList(page)
        }, {
            // Hands the result, the current page, an increment callback and an empty-state
            // callback to the adapter's loadData.
            mAdapter.loadData(
                smartRefreshLayout,
                it,
                mCurrentPage,
                { mCurrentPage++ },
                {
                    // Replaces the loading page with the no_after_sales_order empty view.
                    mAdapter.setEmptyView(mEmptyView)
                }
            )
        }, {
            mAdapter.errorData(smartRefreshLayout, {
                // On failure the error page becomes the empty view, and its retry button calls
                // refreshData.
                mAdapter.setEmptyView(errorPageView)
            })
        }, false)
    }


}
