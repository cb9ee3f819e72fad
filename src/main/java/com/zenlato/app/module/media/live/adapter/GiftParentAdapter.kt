/*
 * Each page binding builds a fresh grid and child adapter for that page's gifts; both row taps and
 * child-view taps route to select, which keeps one selected gift across all pages by remembering
 * the gift and the child adapter that holds it.
 */
package com.zenlato.app.module.media.live.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.media.LiveGift

/**
 * Pages of the gift sheet: each page is a four-column grid of gifts (GiftChildAdapter). Tapping a
 * gift selects it (only one gift is selected across all pages) and hands it to the callback.
 */
class GiftParentAdapter :
    BaseQuickAdapter<List<LiveGift>, BaseViewHolder>(R.layout.adapter_live_gift_page) {

    interface OnLiveGiftCallback {
        fun sendGift(liveGift: LiveGift)
    }

    private var callback: OnLiveGiftCallback? = null
    private var selected: LiveGift? = null
    private var selectedAdapter: GiftChildAdapter? = null

    fun setOnLiveGiftCallback(callback: OnLiveGiftCallback) {
        this.callback = callback
    }

    override fun convert(holder: BaseViewHolder, item: List<LiveGift>) {
        val listView = holder.getView<RecyclerView>(R.id.mGiftListView)
        listView.layoutManager = GridLayoutManager(context, 4)
        val childAdapter = GiftChildAdapter()
        listView.adapter = childAdapter
        childAdapter.setList(item)
        childAdapter.setOnItemClickListener { _, _, position -> select(childAdapter, position) }
        childAdapter.setOnItemChildClickListener { _, _, position -> select(childAdapter, position) }
    }

    /**
     * The comparison is by identity: tapping the already selected gift skips the unselect step,
     * yet still refreshes its row and calls sendGift again. The payload limits the refresh to the
     * name, cost and layout views instead of a full rebind, and the previous adapter is kept
     * because that gift's row may live in another page's grid.
     */
    private fun select(adapter: GiftChildAdapter, position: Int) {
        val gift = adapter.data[position]
        val payload = listOf(R.id.mGiftName, R.id.tvAdapterGiftCost, R.id.childLayout)
        val last = selected
        if (last != null && last !== gift) {
            last.selected = false
            selectedAdapter?.let { it.notifyItemChanged(it.data.indexOf(last), payload) }
        }
        gift.selected = true
        adapter.notifyItemChanged(position, payload)
        selected = gift
        selectedAdapter = adapter
        callback?.sendGift(gift)
    }
}
