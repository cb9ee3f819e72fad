/*
 * Builds the store tab: a refreshable two-column product grid whose header is built at runtime
 * from a list of home modules. Each module type adds card rows, auto-looping big banners, paged
 * icon grids or a banner with two cards. Views are bound in onViewCreated, and the grid and
 * listeners are wired in onActivityCreated. The first load runs on the first onResume of each
 * view. loadData fetches the modules and the first product page together, and loadMoreData fetches
 * later pages through the shared pageIndex counter. Taps on cards, banners and icons go through
 * gotoTargetActivity, which maps a link to a screen or throws for links it does not recognise.
 */
package com.zenlato.app.module.store.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.bean.store.StoreHomeInfoV2
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.ext
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.setOnBannerItemClickListener
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.search.SearchActivity
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.ui.activity.PlayVideoActivity
import com.zenlato.app.module.media.ui.adapter.BigBannerAdapter
import com.zenlato.app.module.media.ui.adapter.LiveBannerAdapter
import com.zenlato.app.module.store.ui.ProductClassifyActivity
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.ui.ShopActivity
import com.zenlato.app.module.store.ui.adapter.StoreAdapter
import com.zenlato.app.module.store.ui.coupon.CouponCenterActivity
import com.zenlato.app.module.store.ui.discount.LimitedGroupDiscountActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.zenlato.app.ui.MainLeftFragment
import com.prinoza.hhw.android.R
import com.elrolia.define.view.view.BannerLinearIndicator
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import kotlin.math.abs
import kotlin.math.min

/**
 * The lateinit views below are assigned in onViewCreated and read from onActivityCreated onward,
 * so any method that touches them must run after the view exists.
 */
class StoreFragment : AbstractMainFragment() {
    private lateinit var type_switch: ImageView
    private lateinit var searchTv: TextView
    private lateinit var smartRefresh: DefaultSmartRefreshLayout
    private lateinit var recyclerview: RecyclerView
    private lateinit var mSearchLayout: FrameLayout
    private lateinit var storeAdapter: StoreAdapter
    /**
     * Next product-list page to request. loadData resets it to 0, and every successful list
     * response, empty or not, increments it, so after the first page arrives loadMoreData asks for
     * page 1.
     */
    private var pageIndex = 0
    private val storeViewModel by viewModels<StoreViewModel>()
    private lateinit var errorLayout: View
    /**
     * Makes onResume load only once per view. It is cleared after the first load and set back to
     * true in onDestroyView, so a recreated view loads again.
     */
    private var isFirstLoadData = true
    /**
     * Banner shared by every banner-and-card module; generateBannerAndCardView gives its adapter
     * new data instead of creating a new banner.
     */
    private lateinit var banner: Banner<StoreHomeInfo.BannerData, LiveBannerAdapter>
    private lateinit var header: LinearLayout
    private lateinit var mIndicatorLayout: LinearLayoutCompat
    private lateinit var mIconHorizontalLayout: HorizontalScrollView
    private lateinit var mIconLayout: LinearLayoutCompat
    private lateinit var mCardLayout: LinearLayoutCompat
    private lateinit var mBannerAndCardLayout: ConstraintLayout
    private lateinit var mBigBannerLayout: LinearLayoutCompat
    private lateinit var mBannerIndicator: BannerLinearIndicator
    private lateinit var mBannerAdapter: LiveBannerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated against the root view only to get layout params; attachToRoot is false, so it
        // is not added to the hierarchy here. Retry reruns the full loadData.
        errorLayout = layoutInflater.inflate(R.layout.layout_order_error, requireView() as ViewGroup?, false)
        errorLayout.findViewById<Button>(R.id.btnErrorRetry).setOnClickListener { loadData() }
        recyclerview = view.findViewById(R.id.recyclerview)
        // The header is inflated detached and only appears once initView adds it to the adapter as
        // a header view; every module container bound below lives inside it.
        header = LayoutInflater.from(context).inflate(R.layout.store_header, requireView() as ViewGroup?, false) as LinearLayout
        mIndicatorLayout = header.findViewById(R.id.mIndicatorLayout)
        mIconHorizontalLayout = header.findViewById(R.id.mIconHorizontalLayout)
        mIconLayout = header.findViewById(R.id.mIconLayout)
        mCardLayout = header.findViewById(R.id.mCardLayout)
        mBannerAndCardLayout = header.findViewById(R.id.mBannerAndCardLayout)
        mBannerIndicator = header.findViewById(R.id.mBannerIndicator)
        mBigBannerLayout = header.findViewById(R.id.mBigBannerLayout)
        type_switch = view.findViewById(R.id.type_switch)
        searchTv = view.findViewById(R.id.searchTv)
        mSearchLayout = view.findViewById(R.id.mSearchLayout)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        banner = header.findViewById(R.id.banner)
        //初始化轮播图
        banner.ext(this@StoreFragment)
        //初始化适配器
        mBannerAdapter = LiveBannerAdapter(emptyList(), R.layout.adapter_store_banner)
        banner.setAdapter(mBannerAdapter)
        //设置点击事件
        mBannerAdapter.setOnBannerItemClickListener(mContext)
        // Only onPageSelected is used: it moves mBannerIndicator to the selected page. The bars
        // built in mIndicatorLayout are not updated here.
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mBannerIndicator.setIndicatorIndex(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Runs after onViewCreated, so the header, recyclerview and smartRefresh are already bound
     * when initView and the listeners use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initObserveListener()
        // Pull-down reruns loadData, which reloads the modules and page 0; pull-up requests the
        // page at pageIndex.
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreData()
            }
        })
    }

    companion object {
        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    /**
     * Autoplay is stopped while paused and restarted in onResume.
     */
    override fun onPause() {
        super.onPause()
        banner.stop()
    }

    /**
     * Loading happens here rather than in onActivityCreated. The flag limits it to the first
     * resume of each view, and later resumes only restart banner autoplay.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstLoadData) {
            loadData()
            isFirstLoadData = false
        }
        banner.start()
    }

    /**
     * Number of big-banner modules seen in the current module list, including ones whose banner
     * list is empty. loadDataV2 resets it to 0 before generating, and generateBigBanner reads it
     * to decide visibility and top margin.
     */
    private var bigBannerCount = 0

    override fun onDestroyView() {
        super.onDestroyView()
        banner.destroy()
        isFirstLoadData = true
    }

    /**
     * Dispatches one module by moduleType; any other value adds nothing. The count is bumped
     * before generateBigBanner runs, so the first big banner sees 1.
     */
    fun generateModuleView(v: StoreHomeInfoV2) {
        when (v.moduleType) {
            1 -> generateCardView(v)
            2 -> {
                bigBannerCount++
                generateBigBanner(v)
            }

            3 -> generateIconView(v)
            4 -> generateBannerAndCardView(v)
        }
    }

    fun generateBigBanner(item: StoreHomeInfoV2) {
        // Only the first big-banner module makes the container visible. This happens before the
        // empty-list check, so an empty first module still shows the container.
        if (bigBannerCount == 1)
            mBigBannerLayout.visibility = View.VISIBLE
        val bannerList = item.moduleData.bigBannerList
        if (bannerList.isNullOrEmpty())
            return
        val style = item.style
        // A null style dimension falls back to WRAP_CONTENT, and the value is handed to
        // BigBannerAdapter as is.
        val height: Int = when {
            style.height != null -> style.height!!
            else -> ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        val width: Int = when {
            style.width != null -> style.width!!
            else -> ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        // Inflated with the fragment's root only for layout params and attached below to
        // mBigBannerLayout. The lifecycle observer ties the banner to the view's lifecycle, and it
        // loops every 3000 ms.
        val bannerView = layoutInflater.inflate(R.layout.layout_big_banner, view as ViewGroup, false) as Banner<StoreHomeInfoV2.ModuleData.BigBanner, BigBannerAdapter>
        bannerView.addBannerLifecycleObserver(viewLifecycleOwner)
        bannerView.setLoopTime(3000)
        bannerView.isAutoLoop(true)
        val adapter = BigBannerAdapter(emptyList(), width, height)
        bannerView.setAdapter(adapter)
        // gotoTargetActivity throws for links it does not recognise or cannot parse, and the catch
        // keeps such a link from crashing the tap.
        bannerView.setOnBannerListener { data, position ->
            try {
                gotoTargetActivity(data.linkUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        adapter.setDatas(bannerList)
        adapter.notifyDataSetChanged()
        val layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every big banner after the first in the module list gets a dp_10 gap above it. Because
        // the count includes empty modules, a banner that follows an empty one also gets the gap.
        if (bigBannerCount > 1)
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        mBigBannerLayout.addView(bannerView, layoutParams)
    }

    /**
     * Fills the fixed banner-and-card block in place: the shared banner gets the new list, the
     * indicator bars are rebuilt and the two card slots are refilled. loadDataV2 does not clear
     * this block, so each module of this type overwrites the previous one.
     */
    fun generateBannerAndCardView(v: StoreHomeInfoV2) {
        mBannerAndCardLayout.visibility = View.VISIBLE
        val moduleData = v.moduleData
        val bannerList = moduleData.bannerList
        mBannerAdapter.setDatas(bannerList)
        mBannerAdapter.notifyDataSetChanged()
        // A null list gives the indicator a count of 0, while realCount below is read from the
        // adapter after setDatas.
        mBannerIndicator.setIndicatorCount(bannerList?.size ?: 0)
        mIndicatorLayout.removeAllViews()
        val bannerWidth = resources.getDimensionPixelSize(R.dimen.dp_16)
        val bannerHeight = resources.getDimensionPixelSize(R.dimen.dp_3)
        // One 16 by 3 dp bar is built per banner item. Only the bar at index 0 gets the gradient,
        // and the rest are plain white; nothing in this file recolours them when the page changes.
        val realCount = mBannerAdapter.realCount
        if (realCount > 0)
            repeat(realCount) { index ->
                val view = View(mContext)
                view.layoutParams = LinearLayoutCompat.LayoutParams(bannerWidth, bannerHeight)
                view.background = when (index) {
                    0 -> {
                        getGradientDrawable(getCorner(2F), Color.parseColor("#FF2CCABF"), Color.parseColor("#FF119B8B"))
                    }

                    else -> {
                        getShapeDrawable(radius = 0F, color = Color.parseColor("#FFFFFFFF"))
                    }
                }
                mIndicatorLayout.addView(view)
            }
        // Without a card list, the two slots keep whatever they showed before.
        val cardList = moduleData.cardList ?: return
        val mChildCardLayout: LinearLayoutCompat = mBannerAndCardLayout.findViewById(R.id.mChildCardLayout)
        // The layout holds exactly two card slots, and they are filled from the first two entries
        // of the list; a slot without an entry is left as inflated.
        cardList.getOrNull(0)?.let { inflateCardData(it, mChildCardLayout.getChildAt(0) as ConstraintLayout) }
        cardList.getOrNull(1)?.let { inflateCardData(it, mChildCardLayout.getChildAt(1) as ConstraintLayout) }
    }

    /**
     * Lays cards out two per row in mCardLayout. loadDataV2 clears mCardLayout first, so rows from
     * earlier loads do not pile up, but several card modules in one load append to each other.
     */
    fun generateCardView(v: StoreHomeInfoV2) {
        mCardLayout.visibility = View.VISIBLE
        val cardList = v.moduleData.cardList
        // The container was just made visible. An empty list switches it to INVISIBLE, which still
        // keeps its space in the header.
        if (cardList.isNullOrEmpty()) {
            mCardLayout.visibility = View.INVISIBLE
            return
        } else {
            mCardLayout.visibility = View.VISIBLE
        }
        // Integer division pairs the cards, so an odd last card is not shown. Example: 5 cards
        // give 2 rows using indexes 0–1 and 2–3, and card 4 is skipped. A single card gives 0
        // rows, and the method returns with the container visible but empty.
        val linearLayoutCount = cardList.size / 2
        val cardMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        val height = resources.getDimensionPixelSize(R.dimen.dp_120)
        if (linearLayoutCount <= 0) {
            return
        }
        repeat(linearLayoutCount) { index ->
            val horizontalLayout = LinearLayoutCompat(mContext)
            horizontalLayout.orientation = LinearLayoutCompat.HORIZONTAL
            //加载左边的卡片
            //通过布局加载具体布局文件
            val leftCard = LayoutInflater.from(mContext).inflate(R.layout.store_header_card, null, false) as ConstraintLayout
            val rightCard = LayoutInflater.from(mContext).inflate(R.layout.store_header_card, null, false) as ConstraintLayout
            val finalIndex = index * 2
            inflateCardData(cardList[finalIndex], leftCard)
            // MATCH_PARENT width with weight 1 on both cards makes the horizontal row split its
            // width equally. The dp_5 inner margin on each card adds up to a dp_10 gap between the
            // pair.
            val leftCardLayoutParam = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            leftCardLayoutParam.weight = 1F
            leftCardLayoutParam.rightMargin = cardMargin
            leftCardLayoutParam.bottomMargin = bottomMargin
            leftCard.layoutParams = leftCardLayoutParam
            inflateCardData(cardList[finalIndex + 1], rightCard)
            val rightCardLayoutParam = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            rightCardLayoutParam.weight = 1F
            rightCardLayoutParam.leftMargin = cardMargin
            rightCardLayoutParam.bottomMargin = bottomMargin
            rightCard.layoutParams = rightCardLayoutParam
            horizontalLayout.addView(leftCard)
            horizontalLayout.addView(rightCard)
            mCardLayout.addView(horizontalLayout, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Binds one card's title, title image and up to two goods images into a store_header_card
     * layout. A click handler is attached only when the first goods image is non-blank, so a card
     * with no images or a blank first image is not tappable.
     */
    fun inflateCardData(item: StoreHomeInfoV2.ModuleData.Card, constraintLayout: ConstraintLayout) {
        val leftTitle: AppCompatTextView = constraintLayout.findViewById(R.id.tvLeftTitle1)
        leftTitle.text = item.title
        //加载左侧右上小图
        val ivTitleImg: AppCompatImageView = constraintLayout.findViewById(R.id.ivTitleImg)
        Glide.with(mContext).load(generateImgPath(item.titleImg)).into(ivTitleImg)
        //加载左侧商品图片
        val ivLeftImg: AppCompatImageView = constraintLayout.findViewById(R.id.ivLeftImg)
        val ivRightImg: AppCompatImageView = constraintLayout.findViewById(R.id.ivRightImg)
        val goodImgList = item.goodsImgs
        // Returning here leaves both goods image views as inflated and sets no click listener.
        if (goodImgList.isNullOrEmpty()) {
            return
        }
        val firstImg = goodImgList.getOrNull(0)
        // GONE removes both image views from the layout. A missing second image alone uses
        // INVISIBLE below, so the left image keeps its place.
        if (firstImg.isNullOrBlank()) {
            ivLeftImg.visibility = View.GONE
            ivRightImg.visibility = View.GONE
        } else {
            constraintLayout.singleClick {
                try {
                    gotoTargetActivity(item.linkUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Glide.with(mContext).load(generateImgPath(firstImg)).error(R.drawable.icon_classify_placeholder).placeholder(R.drawable.icon_classify_placeholder).into(ivLeftImg)
            val secondImg = goodImgList.getOrNull(1)
            if (!secondImg.isNullOrBlank()) {
                Glide.with(mContext).load(generateImgPath(secondImg)).error(R.drawable.icon_classify_placeholder).placeholder(R.drawable.icon_classify_placeholder).into(ivRightImg)
            } else {
                ivRightImg.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Builds horizontally paged icon grids. row is the number of icons stacked in each column and
     * line is the number of columns per page. Each page is one screen wide, and the pages sit side
     * by side in the horizontal scroll container.
     */
    fun generateIconView(item: StoreHomeInfoV2) {
        mIconHorizontalLayout.visibility = View.VISIBLE
        val iconList = item.moduleData.iconList
        // Only the inner layout is hidden; the scroll container made visible above stays visible.
        if (iconList.isNullOrEmpty()) {
            mIconLayout.visibility = View.GONE
            return
        } else {
            mIconLayout.visibility = View.VISIBLE
        }
        val style = item.style
        // Both values must be non-null. A zero in either returns before the modulo and division
        // below, which would otherwise divide by zero.
        val row = style.row!!
        val line = style.line!!
        if (row == 0 || line == 0)
            return
        val w = resources.displayMetrics.widthPixels
        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_40)
        val dataSize = iconList.size
        val oneScreenCount = row * line
        val screenCount: Int = when {
            oneScreenCount < dataSize -> {
                when {
                    dataSize % oneScreenCount == 0 -> dataSize / oneScreenCount
                    else -> dataSize / oneScreenCount + 1
                }
            }
            else -> 1
        }
        mIconLayout.orientation = LinearLayoutCompat.HORIZONTAL
        if (screenCount <= 0) return
        //循环出来每一屏的布局
        repeat(screenCount) { index ->
            val vLayout = LinearLayoutCompat(mContext)
            vLayout.orientation = LinearLayoutCompat.HORIZONTAL
            //初始化每一屏内Icon信息
            initPageView(
                pageIndex = index,
                row = row,
                line = line,
                dataSize = dataSize,
                iconList = iconList,
                itemHeight = itemHeight,
                vLayout = vLayout
            )
            // Giving each page the full screen width places the pages exactly one screen apart
            // inside the horizontal scroll view.
            mIconLayout.addView(vLayout, LinearLayoutCompat.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * 初始化每一屏内Icon信息（按行直接平均切割）
     */
    fun initPageView(
        pageIndex: Int,
        row: Int,
        line: Int,
        dataSize: Int,
        iconList: List<StoreHomeInfoV2.ModuleData.BigBanner>,
        itemHeight: Int,
        vLayout: LinearLayoutCompat
    ) {
        // Here pageIndex is the parameter, which shadows the fragment's list page counter, so it
        // means the icon page within this module. Each page gets vertical padding and a rounded
        // white background.
        vLayout.setPadding(0, resources.getDimensionPixelSize(R.dimen.dp_14), 0, resources.getDimensionPixelSize(R.dimen.dp_14))
        vLayout.background = getShapeDrawable(resources.getDimensionPixelSize(R.dimen.dp_15).toFloat(), Color.parseColor("#FFFFFF"))
        val pageItemCount = row * line
        //某一行内Icon布局
        if (line <= 0)
            return
        repeat(line) { index ->
            val rowView = LinearLayoutCompat(mContext)
            rowView.orientation = LinearLayoutCompat.VERTICAL
            //主要循环数据列表的下标
            val startIndex = index * row + pageIndex * pageItemCount
            // Each column takes at most row entries starting at startIndex, capped at the last
            // list index. Only row == 1 gives a single entry per column.
            val endIndex = if (row > 1) min(startIndex + row - 1, dataSize - 1) else startIndex
            for (i in startIndex..endIndex) {
                // Needed when row is 1. In that case endIndex equals startIndex and is not capped,
                // so startIndex can point past the end of the list.
                if (i >= dataSize)
                    break
                val itemView = LinearLayoutCompat(mContext)
                //添加Icon
                val ivIcon = AppCompatImageView(mContext)
                Glide.with(mContext).load(generateImgPath(iconList[i].img)).error(R.drawable.default_placeholder).placeholder(R.drawable.default_placeholder).into(ivIcon)
                itemView.addView(ivIcon, 0, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                })
                //添加文字
                val tvTitle = AppCompatTextView(mContext)
                tvTitle.setTextColor(Color.parseColor("#FF2F3635"))
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.topMargin = resources.getDimensionPixelSize(R.dimen.dp_9)
                tvTitle.layoutParams = params
                (params as? LinearLayoutCompat.LayoutParams)?.gravity = Gravity.CENTER_HORIZONTAL
                tvTitle.text = iconList[i].title
                itemView.addView(tvTitle, 1)
                // Each icon cell is the screen width divided by line, so line cells fill one page
                // exactly.
                val params2 = LinearLayoutCompat.LayoutParams(resources.displayMetrics.widthPixels / line, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Adds spacing above every icon below the top of its column. An icon at a multiple
                // of row is the top of its column and is skipped.
                if (i % row != 0)
                    params2.topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
                itemView.layoutParams = params2
                itemView.orientation = LinearLayoutCompat.VERTICAL
                // The handler reads iconList[i] when tapped, using the i captured for this cell.
                itemView.singleClick {
                    try {
                        gotoTargetActivity(iconList[i].linkUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                rowView.addView(itemView)
            }
            vLayout.addView(rowView, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Search opens with search_type 2, and the switch icon opens the category screen.
     */
    fun initObserveListener() {
        searchTv.singleClick {
            startActivity(
                Intent(mContext, SearchActivity::class.java).putExtra("search_type", 2)
            )
        }
        type_switch.singleClick {
            startActivity(Intent(context, ProductClassifyActivity::class.java))
        }
    }

    /**
     * Maps a link to a destination by testing the branches in order: prefix checks for links that
     * carry parameters, exact matches for fixed links, and http(s) URLs for the web screen. Every
     * call in this file wraps it in try/catch, because unknown links and unparsable ids throw.
     */
    fun gotoTargetActivity(url: String) {
        when {
            url.startsWith("prinoza://goods/info") -> {
                // Query values are taken by position, not by key: the first pair's value is the
                // goods id and the last pair's value is the activity id. Example: "?a=12&b=3"
                // gives 12 and 3. With a single pair "?a=12", both come from that pair, so the
                // activity id is also 12. A non-numeric value throws NumberFormatException.
                val dataList = (url.substringAfter("?") ?: "").split("&")
                val goodId = dataList.firstOrNull()?.split("=")?.lastOrNull()?.toLong() ?: return
                val activityId = dataList.lastOrNull()?.split("=")?.lastOrNull()?.toInt()
                startActivity(Intent(mContext, ProductDetailActivity::class.java)
                        .putExtra("good_id", goodId)
                        .putExtra("activity_id", activityId))
            }
            url.startsWith("prinoza://goods/category") -> {
                val dataList = (url.substringAfter("?") ?: "").split("&")
                // Uses the same positional parsing: the first value is the numeric category id,
                // and the last value is passed as the name string.
                val id = dataList.firstOrNull()?.split("=")?.lastOrNull()?.toLong() ?: return
                val name = dataList.lastOrNull()?.split("=")?.lastOrNull()
                startActivity(Intent(mContext, ClassifyListActivity::class.java).putExtra("classify_id", id).putExtra("classify_name", name))
            }
            url == "prinoza://user/punch" -> {
                showToast("功能未开放")
            }
            // Live-room links are handed to the system as a VIEW intent carrying the link itself,
            // and only from inside checkLogin's callback.
            url.startsWith("prinoza://live/room") -> {
                checkLogin(mContext, {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                })
            }
            // Switches the parent MainLeftFragment to index (0, 0). If the parent is any other
            // fragment, nothing happens.
            url == "prinoza://live/list" -> { //直播全部
                (parentFragment as? MainLeftFragment)?.showIndex(0, 0)
            }
            url.startsWith("prinoza://goods/shop") -> { //店铺
                // The shop id is whatever follows the last "=" in the link; for example, "?x=7"
                // gives 7. Shop data is fetched first, and ShopActivity opens with the returned
                // ShopInfo.
                val shopId = url.substringAfter("?")?.split("=")?.lastOrNull()?.toLong()
                when {
                    shopId == null -> throw RuntimeException("店铺id不能为空")
                    else -> {
                        initShopInfo(shopId) {
                            startActivity(
                                Intent(mContext, ShopActivity::class.java).putExtra("shop_info", it)
                            )
                        }
                    }
                }
            }
            url == "prinoza://goods/coupon" -> { //优惠券
                checkLogin(mContext, {
                    startActivity(Intent(mContext, CouponCenterActivity::class.java))
                })
            }
            url == "prinoza://goods/groupon" -> { //限时拼团
                checkLogin(mContext, {
                    startActivity(Intent(mContext, LimitedGroupDiscountActivity::class.java))
                })
            }
            url.startsWith("prinoza://vod/info") -> { //视频播放
                // Parses the video id the same way as the shop id, from the text after the last
                // "=".
                val videoId = url.substringAfter("?")?.split("=")?.lastOrNull()?.toLong()
                when {
                    videoId == null -> throw RuntimeException("视频id不能为空")
                    else -> {
                        startActivity(Intent(mContext, PlayVideoActivity::class.java)
                            .putExtra("video_id", videoId))
                    }
                }
            }
            url == "prinoza://vod/list" -> { //点播全部
                (parentFragment as? MainLeftFragment)?.showIndex(0, 1)
            }
            // The plain http prefix also matches https links.
            url.startsWith("http") || url.startsWith("https") -> {
                startActivity(Intent(mContext, WebActivity::class.java).putExtra("url", url))
            }
            else -> {
                // An unknown link reaches the caller's catch block as a RuntimeException.
                throw RuntimeException("未识别的内联地址：$url")
            }
        }
    }

    /**
     * Fetches shop details with a loading indicator and passes the result to onSuccess. On failure
     * it only shows a toast, and onSuccess is not called.
     */
    fun initShopInfo(shopId: Long, onSuccess: (ShopInfo) -> Unit) {
        launchWithNonResult1(
            { storeViewModel.shopInfo(shopId) },
            { onSuccess(it) },
            { showToast("获取店铺数据失败") },
            showLoading = true
        )
    }

    /**
     * Full reload: starts the module request and the page-0 list request together. isRefreshing is
     * read before either starts, so loadDataV2 finishes the pull-to-refresh only when this load
     * came from one.
     */
    fun loadData() {
        loadDataV2(smartRefresh.isRefreshing)
        // Reset before the request lambda runs, so this request always asks for page 0, and its
        // success moves the counter to 1.
        pageIndex = 0
        //列表
        launchWithNullResult2(
            { storeViewModel.loadMoreDataAsync(pageIndex) },
            {
                // Incremented on any success, including an empty page.
                pageIndex++
                if (!it.isNullOrEmpty()) {//返回列表有数据，可以加载更多
                    // setList replaces the grid contents, whereas loadMoreData uses addData to
                    // append.
                    storeAdapter.setList(it)
                    // takeIf skips the call when the load did not come from a pull-down, as with
                    // the first load from onResume.
                    smartRefresh.takeIf { it.isRefreshing }?.finishRefresh(true)//传入false表示刷新失败
                } else {//返回列表无数据，无法加载更多
                    smartRefresh.takeIf { it.isRefreshing }?.finishRefreshWithNoMoreData()//将不会再次触发加载更多事件
                }
            },
            { smartRefresh.takeIf { it.isRefreshing }?.finishRefresh(false) },
            showLoading = false
        )
    }

    /**
     * Rebuilds the header modules. An empty or null list hides all four module containers.
     * Otherwise the count is reset and the three append-only containers are cleared, then the
     * modules are generated in list order, which decides which big banner counts as first. The
     * failure handler is empty, so on failure the header keeps its previous content.
     */
    fun loadDataV2(isRefresh: Boolean) {
        launchWithNonResult1(
            { storeViewModel.storeHomeInfoAsyncV2() },
            { moduleList ->
                if (moduleList.isNullOrEmpty()) {
                    mBigBannerLayout.visibility = View.GONE
                    mIconHorizontalLayout.visibility = View.GONE
                    mCardLayout.visibility = View.GONE
                    mBannerAndCardLayout.visibility = View.GONE
                } else {
                    bigBannerCount = 0
                    mBigBannerLayout.removeAllViews()
                    mIconLayout.removeAllViews()
                    mCardLayout.removeAllViews()
                    moduleList.forEach(::generateModuleView)
                }
                // This handler and the list success handler in loadData can both call
                // finishRefresh for the same pull-down.
                if (isRefresh)
                    smartRefresh.finishRefresh(true)
            },
            { },
            showLoading = false
        )
    }

    /**
     * Requests the page at pageIndex and appends its items to the grid.
     */
    fun loadMoreData() {
        //列表
        launchWithNullResult2(
            { storeViewModel.loadMoreDataAsync(pageIndex) },
            {
                pageIndex++
                if (!it.isNullOrEmpty()) {//返回列表有数据，可以加载更多
                    storeAdapter.addData(it)
                    // Finishes the load-more after a 100 ms delay, marked as successful and with
                    // more data still possible.
                    smartRefresh.finishLoadMore(100, true, false)
                } else {//返回列表无数据，无法加载更多
                    // An empty page marks the end of the list, so further pull-ups stop triggering
                    // this method.
                    smartRefresh.finishLoadMoreWithNoMoreData()
                }
            },
            { smartRefresh.finishLoadMore(false) },
            showLoading = false
        )
    }

    /**
     * Sets up the two-column staggered grid with the module header on top, item spacing, product
     * taps, and banner autoplay control during scrolling.
     */
    fun initView() {
        storeAdapter = StoreAdapter()
        val borderMargin = resources.getDimensionPixelSize(R.dimen.dp_15)
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        val gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to close
        // gaps.
        gridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerview.layoutManager = gridLayoutManager
        storeAdapter.addHeaderView(header)
        recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Views without staggered-grid layout params get no offset.
                val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
                // the header spans both columns and gets no spacing
                if (params.isFullSpan) return
                // Column 0 gets the dp_15 border on its left and dp_5 on its right, and column 1
                // the reverse. The gap between columns is therefore dp_10, both screen edges get
                // dp_15, and every item also gets dp_10 below.
                if (params.spanIndex == 0) {
                    outRect.left = borderMargin
                    outRect.right = horizontalMargin
                } else {
                    outRect.left = horizontalMargin
                    outRect.right = borderMargin
                }
                outRect.bottom = verticalMargin
            }
        })
        // Opens product detail with the goodsId and activityId of the tapped item, looked up by
        // position in the adapter's data.
        storeAdapter.singleClick { _, position ->
            val product_id = storeAdapter.data[position].goodsId
            val activityId = storeAdapter.data[position].activityId
            startActivity(Intent(mContext, ProductDetailActivity::class.java)
                .putExtra("activity_id", activityId)
                .putExtra("good_id", product_id))
        }
        recyclerview.adapter = storeAdapter
        // Autoplay pauses on any vertical movement and resumes when the list settles, so the
        // banner does not page while the user scrolls.
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {//空闲
                        banner.start()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (abs(dy) > 0)
                    banner.stop()
            }
        })
    }
}
