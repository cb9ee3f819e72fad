/*
 * Shows one shop's header (icon, name, a status overlay and a link to the owner's home page) above
 * a paged list of that shop's goods. The fragment's arguments must hold a ShopInfo under
 * "shop_info" before onCreate runs. onViewCreated builds the adapter and header, wires the
 * refresh, load-more and click listeners, then starts the first load. refreshData and loadData
 * share pageIndex as the next page to request.
 */
package com.zenlato.app.module.store.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class ShopFragment : AbstractFragment() {
    val storeViewModel: StoreViewModel by viewModels()
    lateinit var shopStatus: FrameLayout
    lateinit var listView: RecyclerView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var adapter: BaseQuickAdapter<GoodInfo.Intro, BaseViewHolder>
    lateinit var shopInfo: ShopInfo
    /**
     * Next page number to request. It starts at 0, goes up by one only after a non-null page
     * arrives, and refreshData sets it back to 0.
     */
    var pageIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent or holds another type, the cast throws, so newInstance callers must
        // put a ShopInfo in the bundle.
        shopInfo = requireArguments().get("shop_info") as ShopInfo
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_shop,
        container,
        false
    )

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shopStatus = view.findViewById(R.id.shopStatus)
        listView = view.findViewById(R.id.listView)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.theme_color))

        val density = resources.displayMetrics.density
        adapter = object : BaseQuickAdapter<GoodInfo.Intro, BaseViewHolder>(R.layout.store_item),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: GoodInfo.Intro) {
                holder.setText(R.id.tvProductName, item.title)
                    .setText(R.id.tvProductPrice, "¥${(item.priceLowest / 100f).formatPrice()}")
                val tvProductOldPrice = holder.getView<TextView>(R.id.tvProductOldPrice)
                val priceOld = item.priceOld
                // Visibility is set in both branches because holders are recycled; without the
                // else branch a row with no old price could keep a previous item's struck-through
                // price.
                if (priceOld != null) {
                    tvProductOldPrice.visibility = View.VISIBLE
                    tvProductOldPrice.text = "¥${(priceOld / 100f).formatPrice()}"
                    // Assigning flags replaces the paint's whole flag set with only the
                    // strikethrough flag.
                    tvProductOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                } else tvProductOldPrice.visibility = View.GONE

                Glide.with(requireContext()).load(item.coverImg.generateImgPath())
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(holder.getView<ImageView>(R.id.ivProductIcon))
            }
        }
        // 商品之间的间距
        listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 5 dp on each side of every item; at density 3.0 that is 15 px, so two adjacent
                // items sit 30 px apart.
                val space = (5 * density).toInt()
                outRect.set(space, space, space, space)
            }
        })
        listView.adapter = adapter


        val headerLayout = view.findViewById<ConstraintLayout>(R.id.headerLayout)

        // 查看商品为空的时候，设置一个空布局显示
        adapter.setEmptyView(R.layout.layout_no_goods)
        // 查看店主主页
        val tvShopHome = headerLayout.findViewById<TextView>(R.id.tvShopHome)
        // The owner link is hidden when the shop's userId equals the stored "user_id". If
        // defaultMMKV is null, the comparison is false and the link is shown.
        if (shopInfo.userId == defaultMMKV?.getLong(
                "user_id",
                0L
            )
        ) {
            tvShopHome.visibility = View.GONE
        } else {
            tvShopHome.visibility = View.VISIBLE
            tvShopHome.singleClick {
                UserHomeActivity.startFromShop(shopInfo.userId, requireContext())
            }
        }

        // The overlay shows for any status other than 1.
        shopStatus.visibility = if (shopInfo.status != 1) View.VISIBLE else View.GONE
        Glide.with(requireContext()).load(shopInfo.img.generateImgPath())
            .placeholder(R.drawable.default_placeholder)
            .error(R.drawable.default_placeholder)
            .into(headerLayout.findViewById<QMUIRadiusImageView>(R.id.ivShopIcon))

        headerLayout.findViewById<TextView>(R.id.tvShopName).text = shopInfo.titleName

        adapter.singleClick { _, position ->
            val good = adapter.data[position]
            val intent = Intent(context, ProductDetailActivity::class.java)
            startActivity(intent.putExtra("good_id", good.goodsId))
        }

        adapter.loadMoreModule.setOnLoadMoreListener { loadData(true) }
        refreshLayout.setOnRefreshListener { refreshData() }
        // This first load runs with the loading indicator and appends the page at the current
        // pageIndex.
        loadData(false)
    }

    /**
     * Swipe-to-refresh: requests page 0 and replaces the list with setList, then moves pageIndex
     * to 1 so load-more continues with the second page. A null result stops the spinner but leaves
     * the list and pageIndex at 0.
     */
    fun refreshData() {
        pageIndex = 0
        launchWithNullResult2(
            block = { storeViewModel.shopGoods(shopInfo.shopId, pageIndex) },
            onSuccess = { data ->
                refreshLayout.isRefreshing = false
                if (data != null) {
                    pageIndex++
                    adapter.setList(data)
                }
            },
            onError = { refreshLayout.isRefreshing = false },
            isShowLoading = false
        )
    }

    /**
     * Fetches the page at pageIndex and appends it. With isLoadMore true it also reports the
     * outcome to the load-more module.
     */
    fun loadData(isLoadMore: Boolean) {
        launchWithNullResult2(
            block = { storeViewModel.shopGoods(shopInfo.shopId, pageIndex) },
            onSuccess = { data ->
                if (isLoadMore) {
                    // This is true both for null (null != false) and for an empty list, so either
                    // one ends paging. For example, if page 3 comes back empty, pageIndex stays 3
                    // and the end view stays visible because gone is false.
                    if (data?.isEmpty() != false) {
                        adapter.loadMoreModule.loadMoreEnd(false)
                    } else {
                        pageIndex++
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.addData(data)
                    }
                } else {
                    // The initial load appends rather than replaces and makes no load-more call. A
                    // null page leaves pageIndex unchanged.
                    if (data != null) {
                        pageIndex++
                        adapter.addData(data)
                    }
                }
            },
            onError = { if (isLoadMore) adapter.loadMoreModule.loadMoreFail() },
            isShowLoading = !isLoadMore
        )
    }

    companion object {
        /**
         * The bundle must carry the "shop_info" ShopInfo that onCreate reads.
         */
        fun newInstance(bundle: Bundle): ShopFragment {
            val fragment = ShopFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
