/*
 * Shows a two-column grid of live rooms below a banner carousel with its own dot indicator, and
 * opens the watch screen for a tapped room. Data comes from LiveViewModel through
 * launchWithNullResult2 callbacks into LiveAdapter and LiveBannerAdapter. The first load,
 * pull-to-refresh and load-more all share pageIndex, which tracks the last page fetched. Indicator
 * dots are built in loadBanner, one for each real banner item, and restyled in onPageSelected.
 * Views are bound in onViewCreated, and loading starts from onActivityCreated, once those views
 * exist.
 */
package com.zenlato.app.module.media.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.entity.LiveRoom
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.ext
import com.zenlato.app.base.ext.getCircleShapeDrawable
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.setOnBannerItemClickListener
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.media.ui.adapter.LiveAdapter
import com.zenlato.app.module.media.ui.adapter.LiveBannerAdapter
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

class LiveListFragment : AbstractFragment() {

    private val viewModel: LiveViewModel by viewModels()
    private lateinit var smartRefresh: DefaultSmartRefreshLayout

    private lateinit var liveAdapter: LiveAdapter
    private lateinit var recyclerview: RecyclerView
    private lateinit var errorLayoutPage: ViewGroup

    /**
     * The carousel holds StoreHomeInfo.BannerData items rendered by bannerAdapter, and is filled
     * only by loadBanner.
     */
    private lateinit var mban: Banner<StoreHomeInfo.BannerData, LiveBannerAdapter>
    private lateinit var bannerAdapter: LiveBannerAdapter
    /**
     * This is assigned at the end of onViewCreated, after the page listener that reads it is
     * registered, so the listener relies on it being set before any page is selected.
     */
    private lateinit var mIndicatorLayout: LinearLayoutCompat

    /**
     * Both heights are measured once in onCreate and summed into the refresh layout's top margin.
     * For example, 147 + 63 gives 210 px of offset, which keeps the list below the transparent
     * status bar set in onResume.
     */
    private var actionbarSize = 0
    private var statusbarHeight = 0

    companion object {
        fun newInstance(bundle: Bundle) = LiveListFragment().also { it.arguments = bundle }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created once per fragment instance, and onViewCreated attaches it to each
        // newly inflated RecyclerView.
        liveAdapter = LiveAdapter(R.layout.live_item)
        actionbarSize = KtTools.getActionBarSize(this.requireContext())
        statusbarHeight = KtTools.getStatusBarHeight(this.requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_live_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent is passed only so the layout gets proper params; attachToRoot is false
        // because the page is later handed to the adapter as its empty view when loading fails.
        errorLayoutPage = layoutInflater.inflate(
            R.layout.fragment_error,
            view as ViewGroup?, false
        ) as ViewGroup
        //============点击重试============
        val btnRetry = errorLayoutPage.findViewById<Button>(R.id.btnRetry)
        // Retry reruns the full loadData, so the banner is reloaded as well as the first page of
        // rooms.
        btnRetry.singleClick {
            loadData()
        }
        recyclerview = view.findViewById(R.id.recyclerview)

        recyclerview.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        //============配置适配器============
        recyclerview.adapter = liveAdapter
        // The loading layout stays visible until the first response replaces it with rows, the
        // no-room layout or the error page.
        liveAdapter.setEmptyView(R.layout.layout_loading)
        // watchLive is passed as the callback to checkLogin instead of being called directly on
        // click.
        liveAdapter.singleClick { _, position ->
            checkLogin(requireContext(), {
                watchLive(position)
            })
        }
        smartRefresh = view.findViewById(R.id.smartRefresh)
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreData()
            }
        })
        (smartRefresh.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = actionbarSize + statusbarHeight
            // The modified params object is assigned back so the new top margin takes effect.
            smartRefresh.layoutParams = this
        }

        mban = view.findViewById(R.id.banner)
        mban.setBannerGalleryEffect(29, 2)
        mban.ext(this)
        // The banner starts with an empty list; loadBanner later supplies the data and builds the
        // matching dots.
        bannerAdapter = LiveBannerAdapter(mBannerList = emptyList(), layoutRes = R.layout.adapter_live_banner)
        bannerAdapter.setOnBannerItemClickListener(this.requireContext())
        mban.setAdapter(bannerAdapter)
        mban.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            //============用户自定义的指示器逻辑============
            override fun onPageSelected(position: Int) {
                // The selected position is compared directly to the child index. For example, with
                // 3 banners and position 1, child 1 becomes a 9x4 dp gradient pill, children 0 and
                // 2 become 4x4 dp grey circles, and children 1 and 2 get a 10 dp left margin.
                val realCount = bannerAdapter.realCount
                if (realCount > 0) {
                    var i = 0
                    while (i < realCount) {
                        // Fresh params are built on each pass, which drops any earlier margin, so
                        // the left margin is reapplied below for every child except the first.
                        val pointLayoutParams: LinearLayoutCompat.LayoutParams
                        val indicatorChild = mIndicatorLayout.getChildAt(i)
                        if (i == position) {//============选中============
                            pointLayoutParams =
                                LinearLayoutCompat.LayoutParams(
                                    SizeUtils.dp2px(9f),
                                    SizeUtils.dp2px(4f)
                                )
                            indicatorChild.background = getGradientDrawable(
                                radius = getCorner(2f),
                                startColor = Color.parseColor("#FF2CCABF"),
                                endColor = Color.parseColor("#FF119B8B")
                            )
                        } else {
                            pointLayoutParams =
                                LinearLayoutCompat.LayoutParams(
                                    SizeUtils.dp2px(4f),
                                    SizeUtils.dp2px(4f)
                                )
                            indicatorChild.background = getCircleShapeDrawable(
                                color = Color.parseColor("#FFDCDCDC")
                            )
                        }
                        if (i != 0) {
                            pointLayoutParams.leftMargin = SizeUtils.dp2px(10f)
                        }
                        indicatorChild.layoutParams = pointLayoutParams
                        i += 1
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        mIndicatorLayout =
            view.findViewById<LinearLayoutCompat>(R.id.mIndicatorLayout)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume so the dark status-bar icons and transparent bar are restored
        // after returning from another screen.
        ImmersionBar.with(this)
            .statusBarDarkFont(true) //状态栏字体和图标颜色是否为深色。
            .transparentStatusBar()
            .init()
    }

    private fun watchLive(position: Int) {
        // The item is cast to LiveRoom, and only its roomId is sent to LiveWatchActivity, under
        // the "room" extra.
        val item = liveAdapter.getItem(position) as LiveRoom
        startActivity(
            Intent(this.requireContext(), LiveWatchActivity::class.java)
                .putExtra("room", item.roomId)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading starts here, after onViewCreated has bound the adapter, the error page and the
        // indicator layout that the callbacks use.
        loadData()
    }

    private fun loadData() {
        loadBanner()
        launchWithNullResult2(
            { viewModel.liveRoomListAsync(0) },
            {
                // On a null or empty first page, setList is not called, so any rows already in the
                // adapter stay while the empty view switches to the no-room layout.
                if (it.isNullOrEmpty()) {
                    liveAdapter.setEmptyView(R.layout.layout_no_live_room)
                } else {
                    // pageIndex is reset to the page just loaded, so load-more asks for the next one.
                    liveAdapter.setList(it)
                    pageIndex = 0
                }
            },
            {
                // On failure, the inflated error page with its retry button becomes the adapter's
                // empty view.
                liveAdapter.setEmptyView(errorLayoutPage)
            },
            isShowLoading = false
        )
    }

    /**
     * pageIndex is the last page successfully loaded. It is set to 0 by load and refresh, and
     * load-more requests pageIndex + 1. Example: after a refresh it is 0; load-more asks for page
     * 1, gets rooms and moves to 1; the next call asks for page 2, gets nothing, and stays at 1.
     */
    private var pageIndex = 0

    /**
     * 刷新数据
     */
    private fun refreshData() {
        loadBanner()
        launchWithNullResult2(
            { viewModel.liveRoomListAsync(0) },
            {
                // setList receives the result even when it is empty, so unlike loadData, a refresh
                // that returns nothing replaces the old rows.
                liveAdapter.setList(it)
                pageIndex = 0
                if (it.isNullOrEmpty()) {
                    // An empty first page also marks the layout as having no more data.
                    smartRefresh.finishRefreshWithNoMoreData()
                    liveAdapter.setEmptyView(R.layout.layout_no_live_room)
                } else {
                    smartRefresh.finishRefresh(true)
                }
            },
            {
                // On failure, the current rows and pageIndex are kept and the refresh is reported
                // as unsuccessful.
                smartRefresh.finishRefresh(false)
            },
            isShowLoading = false
        )
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        launchWithNullResult2(
            { viewModel.liveRoomListAsync(pageIndex + 1) },
            {
                if (it.isNullOrEmpty()) {
                    smartRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    // The index advances only when rooms came back, so a failed or empty load-more
                    // requests the same page again next time.
                    pageIndex += 1
                    smartRefresh.finishLoadMore(true)
                    liveAdapter.addData(it)
                }
            },
            {
                smartRefresh.finishLoadMore(false)
            },
            isShowLoading = false
        )
    }

    /**
     * 加载轮播图
     */
    private fun loadBanner() {
        // The failure callback is empty, so a failed banner request leaves the previous banner and
        // dots in place.
        launchWithNullResult2({ viewModel.bannerListAsync() }, {
            bannerAdapter.setDatas(it)
            bannerAdapter.notifyDataSetChanged()
            // Old dots are cleared first so that repeated loads from refresh or retry don't stack
            // extra indicators.
            mIndicatorLayout.removeAllViews()
            // One dot is created for each item in realCount, which is the same count
            // onPageSelected walks, so child indexes line up with page positions.
            val realCount = bannerAdapter.realCount
            if (realCount > 0) {
                var i = 0
                while (i < realCount) {
                    //============添加指示器============
                    // Java方式创建布局
                    val point = View(requireContext())
                    val pointLayoutParams: LinearLayoutCompat.LayoutParams
                    // The first dot uses the same selected pill style that onPageSelected applies,
                    // and the rest use the unselected grey circle.
                    if (i == 0) {
                        point.background = getGradientDrawable(
                            radius = getCorner(2f),
                            startColor = Color.parseColor("#FF2CCABF"),
                            endColor = Color.parseColor("#FF119B8B")
                        )
                        pointLayoutParams =
                            LinearLayoutCompat.LayoutParams(
                                SizeUtils.dp2px(9f),
                                SizeUtils.dp2px(4f)
                            )
                    } else {
                        point.background = getCircleShapeDrawable(
                            color = Color.parseColor("#FFDCDCDC")
                        )
                        pointLayoutParams =
                            LinearLayoutCompat.LayoutParams(
                                SizeUtils.dp2px(4f),
                                SizeUtils.dp2px(4f)
                            )
                    }

                    if (i != 0) { // 设置左间距
                        pointLayoutParams.leftMargin = SizeUtils.dp2px(10f)
                    }
                    point.layoutParams = pointLayoutParams
                    mIndicatorLayout.addView(point)
                    i += 1
                }
            }
        }, {
        }, false)
    }
}
