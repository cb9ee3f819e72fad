/*
 * Shows a good's comments in a RecyclerView that supports load-more but not pull-to-refresh. The
 * first page arrives as JSON in the fragment arguments and is parsed into commentList in onCreate.
 * onViewCreated then hands that list to the adapter. A load-more gesture calls the host through
 * the OnLoadMoreCallback captured in onAttach. The host answers with loadMoreSuccess, which either
 * appends the new comments or ends paging.
 */
package com.zenlato.app.module.store.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.inter.OnLoadMoreCallback
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.store.ui.adapter.EvaluationAdapter
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class CommentListFragment : AbstractFragment() {
    /**
     * Stays null when the host does not implement OnLoadMoreCallback; load-more gestures then do
     * nothing.
     */
    var onLoadMoreCallback: OnLoadMoreCallback? = null
    lateinit var refreshLayout: DefaultSmartRefreshLayout
    lateinit var commentListView: RecyclerView
    /**
     * Holds only the initial page; later pages go straight to the adapter.
     */
    val commentList = mutableListOf<GoodInfo.Comment>()
    val commentAdapter = EvaluationAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadMoreCallback) {
            onLoadMoreCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Requires the "comment_list" string set up through newInstance; the cast throws if it is
        // absent.
        val jsonString = args["comment_list"] as String
        val type = object : TypeToken<List<GoodInfo.Comment>>() {}.type
        val comments = Gson().fromJson<List<GoodInfo.Comment>>(jsonString, type)
        commentList.addAll(comments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_comment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setEnableRefresh(false)
        commentListView = view.findViewById(R.id.commentListView)
        commentListView.layoutManager = LinearLayoutManager(context)
        commentListView.adapter = commentAdapter
        // The empty layout shows when the adapter has no items, for example when the first page
        // was an empty array.
        commentAdapter.setEmptyView(R.layout.layout_no_comment)
        commentAdapter.addData(commentList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshLayout.setEnableRefresh(false)
        // The listener is attached here, after onViewCreated has assigned refreshLayout.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onLoadMoreCallback?.loadMore()
            }

            // Pull-to-refresh is disabled for this list.
            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
    }

    fun loadMoreSuccess(more: List<GoodInfo.Comment>?) {
        if (!more.isNullOrEmpty()) {
            // Ends the load-more animation after a 100 ms delay, marked successful, with more data
            // still allowed.
            refreshLayout.finishLoadMore(100, true, false)
            commentAdapter.addData(more)
        } else {
            // A null or empty page marks the list as having no more data, which stops further
            // load-more requests.
            refreshLayout.finishRefreshWithNoMoreData()
        }
    }

    companion object {
        /**
         * The caller's Bundle must contain "comment_list" as JSON, because onCreate parses it.
         */
        fun newInstance(args: Bundle): CommentListFragment {
            return CommentListFragment().apply {
                arguments = args
            }
        }
    }
}
