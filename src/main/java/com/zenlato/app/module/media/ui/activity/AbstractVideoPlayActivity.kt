/*
 * Shows a vertical, swipeable video feed whose starting list arrives as JSON in the launching
 * intent. onCreate decodes that list and works out the page count. It then hands the list to the
 * subclass through initVideoFragment and wires a FragmentStateAdapter that serves fragments
 * straight out of fragmentList. Reaching the last page calls the subclass's loadMore, so
 * subclasses both fill and grow fragmentList.
 */
package com.zenlato.app.module.media.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ui.AbstractActivity
import com.prinoza.hhw.android.R

abstract class AbstractVideoPlayActivity : AbstractActivity() {
    override fun getLayout(): Int = R.layout.activity_video_play
    val mVideoPlayPager: ViewPager2 by lazy { findViewById<ViewPager2>(R.id.mVideoPlayPager) }
    val fragmentList:MutableList<VideoPlayFragment> = mutableListOf()
    lateinit var mPagerAdapter: FragmentStateAdapter


   abstract fun loadMore()

    companion object {
        const val VIDEO_PAGE_SIZE = 20
    }

    var pageIndex = 0
    private var mPlayingIndex = 0
    var searchKey: String? = null
        private set

    /**
     * Calls loadMore only when the selected position is the final index of fragmentList; with 20
     * fragments, that means selecting position 19.
     */
    private val mOnPageChangeCallback: OnPageChangeCallback = object : OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (position == fragmentList.size-1) {
                loadMore()
            }
        }
    }

    abstract fun initVideoFragment(videoList: List<HomeVideoData>)

    override fun initImmersionBar() {
        with(ImmersionBar.with(this)) {
            transparentStatusBar()
            statusBarDarkFont(false)
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        val data = intent.extras?.getString("video_list")
        val t = Gson().fromJson<List<HomeVideoData>>(
            data,
            object : TypeToken<List<HomeVideoData?>?>() {}.type
        )

        mPlayingIndex = intent.getIntExtra("video_playing_index", 0)
        // Counts the pages of VIDEO_PAGE_SIZE already received: 20 videos give 19/20+1 = 1, and 21
        // videos give 20/20+1 = 2.
        pageIndex = (t.size-1) / VIDEO_PAGE_SIZE + 1
        searchKey = intent.getStringExtra("video_search_key")
        if (t.isEmpty()) {
            this.finish()
            return
        }
        initVideoFragment(t)

        // Item count and fragments are read live from fragmentList, so the pager shows whatever
        // initVideoFragment put there before this point.
        mPagerAdapter = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int {
                return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList[position]
            }

        }

        mVideoPlayPager.apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            registerOnPageChangeCallback(mOnPageChangeCallback)
            adapter = mPagerAdapter
        }

      // Position 0 is already the pager's default, so only a later start index jumps, and it does
      // so without smooth-scroll animation.
      if (mPlayingIndex>0){
          mVideoPlayPager.setCurrentItem(mPlayingIndex,false)
      }

    }


    fun closeVideo(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the page callback registered in onCreate.
        mVideoPlayPager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }
}
