/*
 * Subclasses pick valid or expired coupons through getCouponType. That one value drives both the
 * request and the row type used for coupon rows. The list loads once in onCreate, is flattened
 * into shop-grouped wrapper rows, and is set on CouponAdapter. The use button on a row goes to a
 * live room or to the goods page.
 */
package com.zenlato.app.module.order.ui.activity.coupon

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.order.CouponItemWrapper
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.order.ui.adapter.CouponAdapter
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.prinoza.hhw.android.R

/**
 * 我的优惠券：按 [getCouponType]（1 有效，0 失效）加载，按店铺分组显示。
 */
abstract class AbstractCouponActivity : AbstractActivity() {

    private val userViewModel by viewModels<UserViewModel>()
    private val couponListView: RecyclerView by lazy { findViewById(R.id.couponListView) }
    private val mAdapter by lazy { CouponAdapter(0) }

    abstract fun getCouponType(): Int

    override fun getLayout() = R.layout.activity_coupon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        couponListView.layoutManager = LinearLayoutManager(this)
        couponListView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_no_coupon)
        // Only taps on tvUseCoupon act; taps on any other clickable child view are ignored here.
        mAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.tvUseCoupon) {
                useCoupon(mAdapter.data[position].couponItem)
            }
        }
        loadCoupons()
    }

    private fun loadCoupons() {
        launchWithNullResult2({
            userViewModel.couponList(getCouponType())
        }, {
            // A null result becomes an empty list, which brings up the no-coupon view.
            mAdapter.setList(groupByShop(it ?: emptyList()))
        })
    }

    /**
     * 每个店铺一个标题行，后面是该店铺的优惠券，组内最后一张标记 lastGroupItem。
     */
    private fun groupByShop(list: List<CouponItem>): List<CouponItemWrapper> {
        // Valid coupons use COMMON_COUPON rows; any other type value gets VALID_USER_COUPON rows.
        val itemType = if (getCouponType() == 1) CouponAdapter.COMMON_COUPON else CouponAdapter.VALID_USER_COUPON
        val result = arrayListOf<CouponItemWrapper>()
        // groupBy keeps shops in order of first appearance, and coupons without a shop id all
        // share the key 0L. Example: A(shop 5), B(shop 7), C(shop 5) gives title(A,2), A, C(last),
        // title(B,1), B(last).
        list.groupBy { it.couponGoodsVo?.shopId ?: 0L }.values.forEach { group ->
            result.add(CouponItemWrapper(group[0], group.size, false, CouponAdapter.SHOP_COUPON_TITLE))
            // Only the final coupon of each group gets lastGroupItem = true; the title row is
            // always false.
            group.forEachIndexed { index, item ->
                result.add(CouponItemWrapper(item, group.size, index == group.size - 1, itemType))
            }
        }
        return result
    }

    /**
     * 去使用：直播间券进直播间，其余进商品详情。
     */
    private fun useCoupon(item: CouponItem) {
        val room = item.couponRoomVo
        if (room != null) {
            // The live room receives the room id under the "room" extra.
            startActivity(Intent(this, LiveWatchActivity::class.java).putExtra("room", room.roomId))
        } else {
            // Every coupon without couponRoomVo goes to the detail page of its goods.
            ProductDetailActivity.startFromCoupon(item.couponGoodsVo.goodsId, this)
        }
    }
}
