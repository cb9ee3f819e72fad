/*
 * Opens a video pager over search results and loads more results as they are needed. The companion
 * launcher puts the start index, the source, the list as Gson JSON and the search key into intent
 * extras. initVideoFragment turns each video into one VideoPlayFragment and appends it to the
 * shared fragmentList. loadMore asks searchViewModel for the next page for searchKey and
 * pageIndex, appends the new fragments and tells the pager adapter which range was inserted.
 */
package com.zenlato.app.module.media.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.google.gson.Gson
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.search.SearchViewModel

class SearchVideoPlayActivity : AbstractVideoPlayActivity(){

    private val searchViewModel by viewModels<SearchViewModel>()

    companion object {
        fun startFromSearchVideoResultList(videoList: List<HomeVideoData>, startPlayIndex: Int, videoFrom: Int, searchKey: String?, context: Context) {

            val intent = Intent(context, SearchVideoPlayActivity::class.java)
            intent.putExtra("video_playing_index", startPlayIndex)
            //可根据下列字段重新加载视频列表数据
            val bundle = Bundle()
            bundle.putInt("video_from", videoFrom)
            bundle.putString("video_list", Gson().toJson(videoList))
            bundle.putString("video_search_key", searchKey)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun initVideoFragment(dataList: List<HomeVideoData>) {
        val dataCount = dataList.size
        if (dataCount > 0) {
            for (i in dataList.indices) {
                val fragment = VideoPlayFragment()
                val bundle = Bundle()
                // Every search fragment gets source 3, whatever video_from value the launcher put
                // in the intent.
                bundle.putInt("video_from", 3)
                bundle.putSerializable("video", dataList[i])
                fragment.arguments = bundle
                fragmentList.add(fragment)
            }
        }
    }


    override fun loadMore() {
        launchWithNullResult2(
                { searchViewModel.searchVideoAsync(searchKey, pageIndex) },
                { videoList ->
                    videoList?.let {
                        if (it.isNotEmpty()) {
                            // pageIndex moves on only after a page that has items, so a null or
                            // empty reply asks for the same page on the next call.
                            pageIndex++
                            val dataCount = it.size
                            //适配器的内部fragmentList集合
                            val startIndex = fragmentList.size
                            initVideoFragment(it)
                            // startIndex is read before initVideoFragment appends, so with 10
                            // fragments and 5 new videos the adapter is told about positions 10 to
                            // 14.
                            mPagerAdapter.notifyItemRangeInserted(startIndex, dataCount)
                        }
                    }
                },
                { },
                false)
    }
}
