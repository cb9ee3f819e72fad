/*
 * Shows a paged list of coupons of the subclass's type and handles claiming them from the list.
 * onViewCreated wires the list, its button clicks and the refresh/load-more listener, and
 * onActivityCreated then requests the first page through loadData. refresh and loadData both call
 * storeViewModel.couponList with type and a page number, tag each returned item with type, and
 * share pageIndex to track which page comes next. The claim buttons route to getCoupon or
 * getCouponAndFollow, which show a toast on success and open the product detail or live room
 * screen.
 */
package com.zenlato.app.module.store.ui.coupon

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.ui.adapter.CouponCenterAdapter
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.luck.picture.lib.tools.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class AbstractCouponFragment : AbstractFragment() {

    internal lateinit var couponListView: RecyclerView
    internal val adapter = CouponCenterAdapter()
    /**
     * Number of the next page loadData will request. For example, the first loadData fetches page
     * 0 and leaves 1; a load-more then fetches page 1 and leaves 2. refresh fetches page 0 and
     * sets this back to 1.
     */
    internal var pageIndex = 0
    lateinit var mRefreshLayout: DefaultSmartRefreshLayout

    /**
     * Sent to couponList as the coupon category and copied into every item's itemType, so the
     * shared adapter can tell the lists apart.
     */
    abstract val type: Int

    val storeViewModel by viewModels<StoreViewModel>()
    val liveViewModel by viewModels<LiveViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_coupon_center, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        couponListView = view.findViewById(R.id.couponListView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)

        couponListView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        couponListView.adapter = adapter
        adapter.setEmptyView(R.layout.layout_no_coupon)
        // The clicked position is used directly as an index into adapter.data for each button.
        adapter.singleChildViewClick { itemView, position ->
            when (itemView.id) {
                R.id.btnGetCoupon -> {
                    getCoupon(adapter.data[position])
                }
                R.id.btnGetCouponAndFollow -> {
                    getCouponAndFollow(adapter.data[position])
                }
                R.id.btnEnterLiveRoom -> {
                    val intent = Intent(requireContext(), LiveWatchActivity::class.java)
                    // When couponRoomVo is null the room extra is put as null and the activity
                    // still starts.
                    val couponRoomVo = adapter.data[position].couponRoomVo
                    startActivity(
                        intent
                            .putExtra("room", couponRoomVo?.roomId)
                    )
                }
                R.id.btnGoodsArea -> {
                    ProductDetailActivity.startFromCoupon(adapter.data[position].couponGoodsVo.goodsId, mContext)
                }
            }
        }

        mRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
    }

    fun refresh() {
        launchWithNullResult2({
            storeViewModel.couponList(type, 0)
        }, {
            // An empty first page ends the refresh as having no more data but keeps the rows
            // already shown, because setList is not called.
            if (it.isNullOrEmpty()) {
                mRefreshLayout.finishRefreshWithNoMoreData()
            } else {
                // Page 0 has just been loaded, so the next load-more asks for page 1.
                pageIndex = 1
                // 为item附加上类型标签
                val items = it.map { item ->
                    item.apply { this.itemType = this@AbstractCouponFragment.type }
                }
                adapter.setList(items)
                mRefreshLayout.finishRefresh(true)
            }
        }, {
            mRefreshLayout.finishRefresh(false)
        }, false)
    }

    fun loadData(isLoadMore: Boolean = false) {
        launchWithNullResult2({
            storeViewModel.couponList(type, pageIndex)
        }, {
            // On the first load an empty result changes nothing; only a load-more marks the list
            // as having no more data.
            if (it.isNullOrEmpty()) {
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            } else {
                // Advanced only on a non-empty result, so an empty or failed load-more retries the
                // same page next time.
                pageIndex++
                val items = it.map { item ->
                    item.apply { this.itemType = this@AbstractCouponFragment.type }
                }
                if (isLoadMore) {
                    adapter.addData(items)
                    mRefreshLayout.finishLoadMore(true)
                } else {
                    // A non-load-more call replaces the whole list rather than appending.
                    adapter.setList(items)
                }
            }
        }, {
            // Only a load-more has a pending footer to close; a failed first load leaves the
            // layout as it is.
            if (isLoadMore) {
                mRefreshLayout.finishLoadMore(false)
            }
        }, true)
    }

    fun getCouponAndFollow(item: CouponItem) {
        // Without room info there is no user to follow, so no request is sent.
        val userId = item.couponRoomVo?.userId ?: return
        launchWithNullResult2({
            liveViewModel.followAndGetCoupon(userId)
        }, {
            ToastUtils.s(mContext, "领取成功")
            // Records the follow in the shared user info, converting the id to Long for that call.
            UserInfoLiveData.updateFollow(userId.toLong(), true)
            // 进入直播间
            startActivity(Intent(requireContext(), LiveWatchActivity::class.java)
                .putExtra("room", item.couponRoomVo!!.roomId))
            // The hosting activity is closed once the live room has been started.
            requireActivity().finish()
        }, {
            // ignore
        }, true)
    }

    fun getCoupon(item: CouponItem) {
        // Plain claiming passes the coupon id; claim-and-follow goes through followAndGetCoupon
        // with the room owner's user id.
        val couponId = item.couponVo.couponId
        launchWithNullResult2({
            storeViewModel.getCoupon(couponId)
        }, {
            ToastUtils.s(mContext, "领取成功")
            // 领取成功后查看商品详情
            val goodsId = item.couponGoodsVo.goodsId
            // The product screen reads the goods id from the good_id extra.
            startActivity(Intent(requireContext(), ProductDetailActivity::class.java)
                .putExtra("good_id", goodsId))
        }, {
            // do-nothing
        }, true)
    }
}
