/*
 * Shows the live room's group-buy list in a vertical list, using the adapter and refresh layout
 * from the shared live product fragment. The whole list comes in one request, refreshed by
 * pull-down and again on every resume.
 */
package com.zenlato.app.module.media.ui.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R

/**
 * 活动商品：the room's group-buys with how many have joined.
 */
class DiscountProductListFragment : AbstractLiveProductFragment() {

    companion object {
        fun newInstance(bundle: Bundle): DiscountProductListFragment {
            val fragment = DiscountProductListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each read builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    /**
     * An empty decoration adds no spacing between rows.
     */
    override val itemDecoration: RecyclerView.ItemDecoration
        get() = object : RecyclerView.ItemDecoration() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_live_product_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // There is no paging, so load-more is turned off and only pull-down refresh reloads.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { loadData() }
    }

    // Reloaded each time the tab shows, so a group-buy set up on the first tab appears here.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    fun loadData() {
        // A null or empty list sets the no-discount empty view before setList, so the tab shows
        // it; the other branch shows the same view and ends the refresh as failed.
        launchWithNullResult2(
            { liveViewModel.discountListAsync(mActivity.mLiveRoomId) },
            { list ->
                if (list.isNullOrEmpty()) mProductAdapter.setEmptyView(R.layout.layout_no_discount)
                mProductAdapter.setList(list)
                refreshLayout.finishRefresh()
            },
            {
                mProductAdapter.setEmptyView(R.layout.layout_no_discount)
                refreshLayout.finishRefresh(false)
            },
            false
        )
    }
}
