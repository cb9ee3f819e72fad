package com.zenlato.app.module.media.ui.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.media.LiveExplainGood
import com.zenlato.app.base.ext.showToast

/**
 * 推荐商品：the goods recommended to the room, with their explain requests; the anchor explains
 * one with its button, and the room's viewers see it as the explaining card.
 */
class RecommendProductListFragment : AbstractLiveProductFragment() {

    companion object {
        fun newInstance(bundle: Bundle): RecommendProductListFragment {
            val fragment = RecommendProductListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = object : RecyclerView.ItemDecoration() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_live_product_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole list arrives in one request; there is no paging.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { loadData() }
    }

    // Reloaded each time the tab shows, so goods recommended on the first tab appear here.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    fun loadData() {
        launchWithNullResult2(
            { liveViewModel.liveRoomProductListAsync(mActivity.mLiveRoomId) },
            { list ->
                if (list.isNullOrEmpty()) mProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
                // The empty view is set only when the list is empty or null, and setList clears
                // the old items either way.
                mProductAdapter.setList(list)
                refreshLayout.finishRefresh()
            },
            {
                mProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
                refreshLayout.finishRefresh(false)
            },
            false
        )
    }

    /**
     * Explains the good at position: the server marks it as explaining, and the room is told
     * (message 807) so every viewer shows its card.
     */
    fun explain(position: Int) {
        // Every item must be a LiveExplainGood and position must be in range, or this throws.
        val good = mProductAdapter.data[position] as LiveExplainGood
        launchWithNullResult2(
            { liveViewModel.explainAsync(good.goodsId, mActivity.mLiveRoomId) },
            {
                // Items are compared by identity, so exactly this item is marked as explaining and
                // all the others are cleared.
                mProductAdapter.data.forEach { if (it is LiveExplainGood) it.isExplain = it === good }
                // The room is told only after the server accepts.
                mActivity.sendExplainMsg(good)
                showToast("讲解中")
            },
            { },
            true
        )
    }
}
