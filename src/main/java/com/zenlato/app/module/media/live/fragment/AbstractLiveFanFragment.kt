/*
 * Shows a paged fan list for a live room in a RecyclerView, using the room id and list type read
 * from the fragment arguments in onCreate. onViewCreated binds the views and connects load-more to
 * loadMoreData. onStart fetches page pageIndex until one request succeeds, and reports the total
 * through the optional callback only when that page has rows. loadMoreData asks for pageIndex + 1
 * and moves pageIndex only to the page number a non-empty response returns, so an empty load keeps
 * the current page. Subclasses add only factories.
 */
package com.zenlato.app.module.media.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.live.adapter.LiveFanAdapter
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R

abstract class AbstractLiveFanFragment : AbstractFragment() {
    lateinit var mRefreshLayout: DefaultSmartRefreshLayout
    lateinit var mLiveFanListView: RecyclerView
    /**
     * Set in onCreate from the "room_id" argument, and 0 when the key is absent because
     * Bundle.getInt defaults to 0.
     */
    var mRoomId: Int = 0
        private set
    val liveViewModel by viewModels<LiveViewModel>()
    val mLiveFanAdapter by lazy {
        LiveFanAdapter()
    }
    /**
     * Page most recently added. It starts at 0, and each non-empty load-more replaces it with the
     * page number from the response.
     */
    var pageIndex = 0
    val pageSize = 10
    var type = 1
        private set
    /**
     * Stays null unless setOnFansCountCallback runs before the first page arrives, and then the
     * total is not reported.
     */
    private var onFansCountCallback: OnFansCountCallback? = null
    private var firstPageLoaded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was attached, so subclasses are built through
        // newInstance.
        mRoomId = requireArguments().getInt("room_id")
        type = requireArguments().getInt("type")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_live_fan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mLiveFanListView = view.findViewById(R.id.mLiveFanListView)
        mLiveFanListView.layoutManager = LinearLayoutManager(requireContext())
        mLiveFanListView.adapter = mLiveFanAdapter
        mLiveFanAdapter.setEmptyView(R.layout.layout_live_fan_empty)
        // Lets load-more fire even when the first page does not fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        mRefreshLayout.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    override fun onStart() {
        super.onStart()
        // Loads the first page only until one request has succeeded, so returning to the fragment
        // keeps the rows already shown.
        if (firstPageLoaded) return
        launchWithNonResult1({
            liveViewModel.liveFanList(pageIndex, pageSize, mRoomId, type)
        }, {
            firstPageLoaded = true
            // An empty first page reports no total.
            if (it.data.isEmpty()) {
                mLiveFanAdapter.setEmptyView(R.layout.layout_live_fan_empty)
            } else {
                onFansCountCallback?.callback(it.total)
                mLiveFanAdapter.addData(it.data)
            }
        }, {}, false)
    }

    fun loadMoreData() {
        launchWithNonResult1({
            // For example, after page 0 this requests page 1. A response with page 1 sets
            // pageIndex to 1, so the next call requests page 2.
            liveViewModel.liveFanList(pageIndex + 1, pageSize, mRoomId, type)
        }, {
            if (it.data.isEmpty()) {
                // An empty page ends paging, and the footer then shows that no more data remains.
                mRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                pageIndex = it.page
                mLiveFanAdapter.addData(it.data)
                mRefreshLayout.finishLoadMore(true)
            }
        }, { mRefreshLayout.finishLoadMore(false) }, true)
    }

    fun setOnFansCountCallback(callback: OnFansCountCallback) {
        this.onFansCountCallback = callback
    }

    interface OnFansCountCallback {
        fun callback(total: Int)
    }
}
