/*
 * Pages through video play fragments in a ViewPager2. The fragments are built beforehand and held
 * in mFragmentList, and createFragment hands them out. Each page's stable id is the vodId of the
 * HomeVideoData under its "video" argument, so every fragment needs that argument or
 * requireArguments and the cast fail.
 */
package com.zenlato.app.module.media.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.module.media.ui.activity.VideoPlayFragment

class VideoPlayAdapter(val childFragmentManager: FragmentManager,lifecycle: Lifecycle) : FragmentStateAdapter(childFragmentManager,lifecycle) {

    private val mFragmentList = mutableListOf<VideoPlayFragment>()
    private val vodIdList = mutableListOf<Long>()

    override fun getItemCount(): Int {
        return mFragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = mFragmentList[position]
        val video = fragment.requireArguments().getSerializable("video") as HomeVideoData
        // Records the id so containsItem reports it; the list is appended each time, so a
        // recreated page adds its id again.
        vodIdList.add(video.vodId)
        return fragment
    }

    override fun getItemId(position: Int): Long {
        val item = mFragmentList[position].requireArguments().getSerializable("video") as HomeVideoData
        return item.vodId
    }

    // Only ids whose fragments have been created count as contained
    override fun containsItem(itemId: Long): Boolean {
        return vodIdList.contains(itemId)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun addData(list:List<VideoPlayFragment>) {
        val index = mFragmentList.size
        mFragmentList.addAll(list)
        // Signals an insert of the range starting at the old size.
        notifyItemRangeInserted(index,list.size)
    }

    /**
     * Replaces every fragment and redraws all pages; vodIdList is left as it is.
     */
    fun setNewData(list:List<VideoPlayFragment>){
        mFragmentList.clear()
        mFragmentList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it need a notify call before the
     * pager sees them.
     */
    val data: MutableList<VideoPlayFragment>
        get() = mFragmentList

}
