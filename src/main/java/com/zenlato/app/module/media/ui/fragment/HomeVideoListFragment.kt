/*
 * Shows a paged feed of videos in a ViewPager2 inside a pull-to-refresh layout, with one
 * VideoPlayFragment per HomeVideoData item. A refresh requests page 0 and replaces the adapter's
 * pages. Selecting the last page requests the next page and appends it. The page-change callback
 * records the scroll position and offset, which onResume uses to snap the pager to a whole page,
 * and posts the video's user id on the event bus whenever it differs from the previous page. On
 * view creation it asks for storage permission and, if granted, creates a video cache directory.
 */
package com.zenlato.app.module.media.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.media.ui.activity.VideoPlayFragment
import com.zenlato.app.module.media.ui.adapter.VideoPlayAdapter
import com.zenlato.app.module.media.viewmodel.VideoViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeVideoListFragment : AbstractFragment() {

    companion object {
        /**
         * Callers may put "video_playing_index" in the bundle; onCreate reads it.
         */
        fun newInstance(bundle: Bundle): HomeVideoListFragment {
            val fragment = HomeVideoListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Created in onCreate with childFragmentManager and the fragment's lifecycle, so the page list
     * survives view recreation.
     */
    private lateinit var mVideoPlayAdapter: VideoPlayAdapter
    private val limit: Int = 20
    /**
     * Index of the last batch that loaded. Refresh resets it to 0, and loadMore raises it only on
     * a non-empty result. For example, after a refresh the first loadMore asks for page 1 with
     * limit 20 and sets page to 1 if items come back.
     */
    private var page: Int = 0
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var homeVideoPager: ViewPager2
    private var storageLauncher: ActivityResultLauncher<String>? = null
    val videoModel: VideoViewModel by viewModels()

    /**
     * 视频播放器当前所在项
     */
    private var mPlayingIndex = 0
    /**
     * Starts true so the first onResume triggers a refresh. onDestroyView sets it back so a
     * recreated view reloads.
     */
    private var isFirstLoadData = true

    /**
     * Starts at 0, so the first selected video posts its user id unless that id is 0.
     */
    private var mLastUserId: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to 0 when there are no arguments or the key is missing.
        mPlayingIndex = arguments?.getInt("video_playing_index") ?: 0
        mVideoPlayAdapter = VideoPlayAdapter(childFragmentManager, lifecycle)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_video_list, container, false)
    }


    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 创建视频缓存目录
        requestStoragePermission()

        // 视频Adapter设置
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        homeVideoPager = view.findViewById(R.id.homeVideoPager)
        // Keeps up to three pages on each side of the current one alive.
        homeVideoPager.offscreenPageLimit = 3
        homeVideoPager.adapter = mVideoPlayAdapter
        // Unregistered in onDestroyView; the callback feeds the scroll fields used by onResume.
        homeVideoPager.registerOnPageChangeCallback(mPageChangeCallback)

        // 顶部图层
        val topLayer: View = requireView().findViewById(R.id.mTopLayer)
        val topGradientDrawable = getGradientDrawable(
            0.0F,
            Color.parseColor("#00000000"),
            Color.parseColor("#99000000")
        )
        // With BOTTOM_TOP the first, transparent color sits at the bottom, so the layer darkens
        // toward the top edge.
        topGradientDrawable.orientation = GradientDrawable.Orientation.BOTTOM_TOP
        topLayer.background = topGradientDrawable

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.theme_color
            )
        )
        swipeRefreshLayout.setOnRefreshListener(mRefreshListener)

        // Removes whichever page is current when a "no_interest_video" event arrives. The observer
        // is tied to the view lifecycle, so it stops when the view is destroyed.
        LiveEventBus.get<Boolean>("no_interest_video").observe(viewLifecycleOwner) {
            val currentIndex = homeVideoPager.currentItem
            mVideoPlayAdapter.data.removeAt(currentIndex)
            mVideoPlayAdapter.notifyItemRemoved(currentIndex)
        }
        LiveEventBus.get<Boolean>("upload_video")
            .observe(viewLifecycleOwner) {
                // Goes through the refresh listener, so nothing happens unless the pager is on the
                // first item.
                mRefreshListener.onRefresh()
            }

    }

    /**
     * Registration happens during onViewCreated, before the fragment is started. A denied
     * permission does nothing, and the cache directory is then not created.
     */
    fun requestStoragePermission() {
        storageLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted == true) {
                    // 权限已被授予
                    createVideoCacheDir()
                }
            }
        storageLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()

        if (isFirstLoadData) {
            isFirstLoadData = false
            // Posting defers the refresh to a later message on the view's queue instead of running
            // it inside onResume.
            swipeRefreshLayout.post {
                mRefreshListener.onRefresh()
            }
        }

        // A non-zero offset means the pager was left mid-swipe. If the scroll position is before
        // the current item and the offset is 0.7, it stays on the current item; at 0.3 it goes
        // back to the scroll position. Otherwise, with the offset above 0.5 it advances one item,
        // and below that it returns to the scroll position.
        var currentItem = homeVideoPager.currentItem
        if (mScrollPositionOffset > 0) {
            if (mScrollPosition < currentItem) {
                // 向右滑动（上一项）
                if (mScrollPositionOffset > 0.5f) {
                    homeVideoPager.setCurrentItem(currentItem, false)
                } else {
                    homeVideoPager.setCurrentItem(mScrollPosition, false)
                }
            } else {
                // 向左滑动（下一项）
                if (mScrollPositionOffset > 0.5f) {
                    homeVideoPager.setCurrentItem(++currentItem, false)
                } else {
                    homeVideoPager.setCurrentItem(mScrollPosition, false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        isFirstLoadData = false
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Makes the next created view fetch its first page again.
        isFirstLoadData = true
        storageLauncher?.unregister()

        homeVideoPager.unregisterOnPageChangeCallback(mPageChangeCallback)
    }

    override fun onDetach() {
        super.onDetach()
    }


    private var mScrollPosition: Int = 0
    /**
     * Fraction (0 to 1) of the way from mScrollPosition to the next page, as last reported by
     * onPageScrolled.
     */
    private var mScrollPositionOffset: Float = 0f

    private val mPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val currentFragments = mVideoPlayAdapter.data
            // Every page must carry a HomeVideoData under "video", as initData sets it; otherwise
            // this cast throws.
            val homeVideo =
                currentFragments[position].requireArguments().getSerializable("video") as HomeVideoData

            // 实现检测到用户是否有变化，那么重新获取用户信息
            if (homeVideo.userId != mLastUserId) {
                LiveEventBus.get<Long>("user_id").post(homeVideo.userId)
            }
            mLastUserId = homeVideo.userId

            // 滑到最后一项时加载更多
            if (position + 1 == currentFragments.size) {
                loadMore()
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            mScrollPositionOffset = positionOffset
            mScrollPosition = position
        }
    }

    fun loadMore() {
        launchWithNullResult2({
            videoModel.videoIdListAsync(page + 1, limit)
        }, onSuccess = { it: List<HomeVideoData>? ->
            if (it.isNullOrEmpty()) {
                // The page counter is left unchanged, so the next attempt requests the same page
                // again.
                showToast("没有更多数据")
            } else {
                page += 1
                initData(false, it)
            }
        }, onError = {
            // do nothing
        })
    }

    private val mRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        // 如果不在首页，不进行刷新
        if (homeVideoPager.currentItem > 0) return@OnRefreshListener
        swipeRefreshLayout.isRefreshing = true
        refresh()
    }

    // 刷新数据，page从0开始
    fun refresh() {
        launchWithNullResult2({
            // The page is reset only after a non-empty result. An empty result just stops the
            // spinner and keeps the current pages.
            videoModel.videoIdListAsync(0, limit)
        }, onSuccess = { it: List<HomeVideoData>? ->
            swipeRefreshLayout.isRefreshing = false
            if (it.isNullOrEmpty()) {
                return@launchWithNullResult2
            }
            page = 0
            initData(true, it)
        }, onError = {
            swipeRefreshLayout.isRefreshing = false
        })
    }

    /**
     * Each item gets a new VideoPlayFragment whose arguments hold "video_from" = 2 and the item
     * itself. A refresh replaces the adapter's list, and a page load appends to it.
     */
    fun initData(isRefresh: Boolean, resp: List<HomeVideoData>) {
        val fragments: MutableList<VideoPlayFragment> = ArrayList()
        var serialData: HomeVideoData
        for (i in resp.indices) {
            val fragment = VideoPlayFragment()
            serialData = resp[i]
            val bundle = Bundle()
            // 当来自于首页视频列表
            bundle.putInt("video_from", 2)
            bundle.putSerializable("video", serialData)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        if (isRefresh) {
            // 下拉刷新
            mVideoPlayAdapter.setNewData(fragments)
        } else {
            // 添加
            mVideoPlayAdapter.addData(fragments)
        }
    }

    fun createVideoCacheDir() {
        // Runs on the IO dispatcher. The handler swallows any failure, including requireContext
        // throwing if the fragment has detached.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            // 忽略异常
        }) {
            var file = File(requireContext().cacheDir, "txcache")
            if (!file.exists()) {
                // mkdir creates only this single level inside the app cache directory.
                file.mkdir()
            }
            // An empty ".nomedia" file tells Android media scanners to skip the folder's contents.
            file = File(file, ".nomedia")
            if (!file.exists()) {
                file.createNewFile()
            }
        }
    }
}
