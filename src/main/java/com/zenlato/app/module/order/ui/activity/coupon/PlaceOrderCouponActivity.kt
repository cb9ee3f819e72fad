/*
 * Loads the coupons that apply to the order described by the request JSON, then splits them into
 * usable and unusable groups. It returns the user's choice as the activity result. Both exits set
 * RESULT_OK, so the caller can only tell them apart by whether "coupon" is present. Only these two
 * taps set a result here.
 */
package com.zenlato.app.module.order.ui.activity.coupon

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.order.CouponItemWrapper
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.adapter.CouponAdapter
import com.prinoza.hhw.android.R
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 下单时选择优惠券：PlaceOrderActivity 以 "requestObject"（平台券 type 1 / 店铺券 type 2 的请求 JSON）启动，
 * 选中的券以 "coupon"（CouponItem.CouponVo）返回；不使用优惠券时返回 RESULT_OK 不带券。
 */
class PlaceOrderCouponActivity : AbstractActivity() {

    private val orderViewModel by viewModels<OrderViewModel>()
    private val couponListView: RecyclerView by lazy { findViewById(R.id.couponListView) }
    private val tvNotUseCoupon: TextView by lazy { findViewById(R.id.tvNotUseCoupon) }
    private val mAdapter by lazy { CouponAdapter(1) }

    override fun getLayout() = R.layout.activity_place_order_coupon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "选择优惠券"
        couponListView.layoutManager = LinearLayoutManager(this)
        couponListView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_no_coupon)
        // Only a tap on tvUseCoupon selects; any other child click is ignored.
        mAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.tvUseCoupon) {
                // Returns the CouponVo of the coupon wrapped by the tapped row.
                setResult(RESULT_OK, Intent().putExtra("coupon", mAdapter.data[position].couponItem.couponVo))
                finish()
            }
        }
        tvNotUseCoupon.singleClick {
            setResult(RESULT_OK)
            finish()
        }

        // A missing extra sends an empty JSON object.
        val request = intent.getStringExtra("requestObject") ?: "{}"
        launchWithNullResult2({
            // With OkHttp 3, a media type without a charset makes the string be encoded as UTF-8.
            orderViewModel.couponListOfOrder(RequestBody.create(MediaType.parse("application/json"), request))
        }, {
            mAdapter.setList(groupByStatus(it ?: emptyList()))
        })
    }

    /**
     * 可使用（status 0）一组在前，不可使用一组在后，每组一个标题行。
     */
    private fun groupByStatus(list: List<CouponItem>): List<CouponItemWrapper> {
        val result = arrayListOf<CouponItemWrapper>()
        // partition keeps input order within each part; any status other than 0 goes to the
        // unusable part.
        val (usable, unusable) = list.partition { it.couponVo.status == 0 }
        // Usable coupons come first with COMMON_COUPON rows, unusable ones after with
        // VALID_ORDER_COUPON rows.
        listOf(usable to CouponAdapter.COMMON_COUPON, unusable to CouponAdapter.VALID_ORDER_COUPON).forEach { (group, type) ->
            if (group.isNotEmpty()) {
                result.add(CouponItemWrapper(group[0], group.size, false, CouponAdapter.SHOP_COUPON_TITLE))
                group.forEachIndexed { index, item ->
                    result.add(CouponItemWrapper(item, group.size, index == group.size - 1, type))
                }
            }
        }
        return result
    }
}
