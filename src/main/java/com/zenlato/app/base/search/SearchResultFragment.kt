/*
 * Shows one paged list of search hits, either goods or videos, in a two-column grid. onCreate
 * reads the first page from the arguments as a JSON string plus a type flag, and parses it into
 * goodList or videoList. onViewCreated then binds only the adapter for that type and seeds it with
 * the list. When the grid scrolls to its end, the adapter's load-more hook calls loadMore on the
 * host SearchActivity. The loadMore* methods here take the next page, the end state or a failure
 * back into the matching adapter.
 */
package com.zenlato.app.base.search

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
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.media.ui.activity.SearchVideoPlayActivity
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.prinoza.hhw.android.R

class SearchResultFragment : AbstractFragment() {

    private lateinit var searchResultListView: RecyclerView
    /**
     * These lists hold only the first page parsed from the arguments. Later pages go straight into
     * the adapters, so these lists do not grow on load-more.
     */
    private val goodList = ArrayList<GoodInfo.Intro>()
    private val videoList = ArrayList<HomeVideoData>()
    private var searchType = 2//1视频 2商品

    /**
     * Forwarded to SearchVideoPlayActivity when a video is tapped. It is null when the arguments
     * lack the key.
     */
    private var searchKey : String? = null

    companion object {
        /**
         * The bundle must carry search_result as a String and search_type as an Int, because
         * onCreate casts both without a null check.
         */
        fun newInstance(bundle: Bundle): SearchResultFragment {
            val fragment = SearchResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The JSON must be a list of the type that search_type selects. Any search_type other than
        // 1 or 2 leaves both lists empty.
        val listJson = requireArguments().get("search_result") as String
        searchType = requireArguments().get("search_type") as Int
        if (searchType == 2) {
            val list =
                Gson().fromJson<List<GoodInfo.Intro>>(
                    listJson,
                    object : TypeToken<List<GoodInfo.Intro>>() {}.type
                )
            goodList.addAll(list)
        }
        if (searchType == 1) {
            val list =
                Gson().fromJson<List<HomeVideoData>>(
                    listJson,
                    object : TypeToken<List<HomeVideoData>>() {}.type
                )
            videoList.addAll(list)
        }

        searchKey = requireArguments().get("video_search_key") as? String

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchResultListView = view.findViewById(R.id.searchResultListView)
        // With two columns, parity gives the column: even positions sit on the left and odd
        // positions on the right.
        searchResultListView.layoutManager = GridLayoutManager(requireContext(), 2)
        searchResultListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val pos = parent.getChildLayoutPosition(view)
                // Outer edges get 15dp and inner edges 5dp, so the gap between columns is 10dp.
                // For example, position 3 gets left 5dp and right 15dp.
                if (pos % 2 == 0) {
                    outRect.left = KtTools.dp2px(requireContext(), 15F).toInt()
                    outRect.right = KtTools.dp2px(requireContext(), 5F).toInt()
                } else {
                    outRect.right = KtTools.dp2px(requireContext(), 15F).toInt()
                    outRect.left = KtTools.dp2px(requireContext(), 5F).toInt()
                }
                // Positions 0 and 1 form the first row, which gets a 14dp top margin. Every item
                // also gets 5dp at the bottom.
                if (pos == 0 || pos == 1) {
                    outRect.top = KtTools.dp2px(requireContext(), 14F).toInt()
                } else {
                    outRect.top = KtTools.dp2px(requireContext(), 5F).toInt()
                }
                outRect.bottom = KtTools.dp2px(requireContext(), 5F).toInt()
            }
        })
        if (searchType == 2) {
            searchResultListView.adapter = searchStoreAdapter
            searchStoreAdapter.setEmptyView(R.layout.layout_no_search_result)
            searchStoreAdapter.addData(goodList)
            // The item is read from the adapter data, not from goodList, so taps on items added by
            // later pages still find their item.
            searchStoreAdapter.singleClick { _, position ->
                val intro = searchStoreAdapter.data[position]
                startActivity(
                    Intent(
                        requireContext(),
                        ProductDetailActivity::class.java
                    ).putExtra("good_id", intro.goodsId)
                        .putExtra("activity_id", intro.activityId)
                )

            }
            // The host activity must be a SearchActivity, or this cast throws. searchType is
            // passed on to its loadMore.
            searchStoreAdapter.loadMoreModule.setOnLoadMoreListener {
                (requireActivity() as SearchActivity).loadMore(searchType)
            }
        }
        if (searchType == 1) {
            searchResultListView.adapter = searchVideoAdapter
            searchVideoAdapter.setEmptyView(R.layout.layout_no_search_result)
            searchVideoAdapter.addData(videoList)
            searchVideoAdapter.singleClick { _, position ->
                SearchVideoPlayActivity.startFromSearchVideoResultList(searchVideoAdapter.data,position,3,searchKey,mContext)
            }
            searchVideoAdapter.loadMoreModule.setOnLoadMoreListener {
                (requireActivity() as SearchActivity).loadMore(searchType)
            }
        }
    }

    private val searchStoreAdapter = SearchStoreAdapter()

    private val searchVideoAdapter = SearchVideoAdapter()

    /**
     * Appends the next page, then ends the current loading state so that reaching the end again
     * can request another page.
     */
    fun loadMoreGoodSuccess(
        pageIndex: Int,
        it: List<GoodInfo.Intro>
    ) {
        searchStoreAdapter.addData(it)
        searchStoreAdapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * Marks that no further goods pages exist, so load-more stops firing.
     */
    fun loadMoreGoodComplete() {
        searchStoreAdapter.loadMoreModule.loadMoreEnd(false)
    }

    fun loadMoreVideoComplete() {
        searchVideoAdapter.loadMoreModule.loadMoreEnd(false)
    }

    fun loadMoreVideoSuccess(
        pageIndex: Int,
        it: List<HomeVideoData>
    ) {
        searchVideoAdapter.addData(it)
        searchVideoAdapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * Puts the goods load-more footer into its failed state.
     */
    fun loadMoreGoodFail() {
        searchStoreAdapter.loadMoreModule.loadMoreFail()
    }

    fun loadMoreVideoFail() {
        searchVideoAdapter.loadMoreModule.loadMoreFail()
    }

}
