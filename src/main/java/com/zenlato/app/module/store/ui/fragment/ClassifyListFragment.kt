/*
 * Parses the first page of goods from the "good_info" argument in onCreate, before any view
 * exists, so goodList is already filled when onViewCreated hands it to the adapter. Pulling up
 * asks the host activity for the next page, but only if that activity implements
 * OnLoadMoreCallback. The host then calls loadMoreSuccess, which appends the page to the adapter
 * and settles the footer. Tapping a cell opens ProductDetailActivity with that good's ids.
 */
package com.zenlato.app.module.store.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.OnLoadMoreCallback
import com.zenlato.app.base.search.SearchStoreAdapter
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.prinoza.hhw.android.R

/**
 * The goods of one category in a two-column grid. The first page comes as JSON ("good_info");
 * further pages are asked of the host activity (OnLoadMoreCallback) and arrive in
 * [loadMoreSuccess].
 */
class ClassifyListFragment : AbstractFragment() {
    /**
     * Set in onAttach only when the host implements OnLoadMoreCallback; while null, a pull-up
     * reaches no one.
     */
    private var onLoadMoreCallback: OnLoadMoreCallback? = null
    /**
     * Assigned in onViewCreated, so loadMoreSuccess must not run before the view exists or the
     * lateinit access throws.
     */
    private lateinit var refreshLayout: DefaultSmartRefreshLayout
    /**
     * Holds only the first page; later pages go straight to the adapter through addData.
     */
    private val goodList = mutableListOf<GoodInfo.Intro>()
    private val goodAdapter = SearchStoreAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadMoreCallback) {
            onLoadMoreCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or an empty string leave the list empty, and the adapter then shows
        // layout_no_goods.
        val json = arguments?.getString("good_info")
        if (!json.isNullOrEmpty()) {
            // The anonymous TypeToken keeps the generic element type at runtime; the result is
            // nullable, so the next line falls back to an empty list.
            val list: List<GoodInfo.Intro>? = Gson().fromJson(json, object : TypeToken<List<GoodInfo.Intro>>() {}.type)
            goodList.addAll(list ?: emptyList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_classify_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // Pull-down refresh is off; only pull-up load-more is available.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener { onLoadMoreCallback?.loadMore() }
        val listView = view.findViewById<RecyclerView>(R.id.classifyListView)
        listView.layoutManager = GridLayoutManager(requireContext(), 2)
        // 5 dp converted to pixels and truncated. At density 3.0 this gives 15 px on every side of
        // each cell, so two neighbouring cells end up 30 px apart.
        val space = (5 * resources.displayMetrics.density).toInt()
        listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(space, space, space, space)
            }
        })
        listView.adapter = goodAdapter
        goodAdapter.setEmptyView(R.layout.layout_no_goods)
        goodAdapter.setList(goodList)
        // The row is read from goodAdapter.data at click time, so cells added by later pages open
        // the right good too.
        goodAdapter.singleClick { _, position ->
            val good = goodAdapter.data[position]
            startActivity(
                Intent(requireContext(), ProductDetailActivity::class.java)
                    .putExtra("good_id", good.goodsId)
                    .putExtra("activity_id", good.activityId)
            )
        }
    }

    /** A further page; an empty or missing one ends the paging. */
    fun loadMoreSuccess(more: List<GoodInfo.Intro>?) {
        // Null and an empty list are treated alike as the end of the data.
        if (more.isNullOrEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            goodAdapter.addData(more)
            // True reports a successful load, which ends the loading state so the next pull can
            // ask for another page.
            refreshLayout.finishLoadMore(true)
        }
    }

    companion object {
        /**
         * The bundle becomes the fragment's arguments, so "good_info" must hold a JSON array of
         * GoodInfo.Intro; arguments are kept when the fragment is recreated.
         */
        fun newInstance(bundle: Bundle): ClassifyListFragment {
            return ClassifyListFragment().apply { arguments = bundle }
        }
    }
}
