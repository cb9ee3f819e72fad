/*
 * Shows one order's details. onCreate styles the toolbar, reads "order_id" from the launching
 * intent and fetches the detail through OrderViewModel. On success the status fragment in
 * multiContainer is swapped for an OrderInfoFragment carrying the model; on failure an error
 * fragment is shown. onRetry repeats the fetch with the stored id.
 */
package com.zenlato.app.module.order.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.bean.order.OrderDetailModel
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.fragment.OrderInfoFragment
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.MultiStatusActivity

class OrderInfoActivity : MultiStatusActivity() {

    val orderViewModel by viewModels<OrderViewModel>()

    var orderId = 0L

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this@OrderInfoActivity).apply {
            statusBarColor(R.color.theme_color)
            statusBarDarkFont(false)
        }.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ivBack.setImageResource(R.drawable.shipin_icon_back_default)
        toolbarTitle.text = "订单详情"
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color))
        // getLong returns 0 when the key is absent, and null extras also fall back to 0.
        val orderId = intent?.extras?.getLong("order_id") ?: 0L
        this.orderId = orderId
        queryOrderDetailInfo(orderId)
    }

    fun queryOrderDetailInfo(orderId: Long) {
        launchWithNonResult1({ orderViewModel.getOrderDetailInfo(orderId) }, { orderDetailModel ->
            showOrderInfoFragment(orderDetailModel)
        }, { showErrorFragment() }, false)
    }

    fun showOrderInfoFragment(orderDetailModel: OrderDetailModel) {
        val bundle = Bundle()
        bundle.putSerializable("order_detail", orderDetailModel)
        val orderInfoFragment = OrderInfoFragment.newInstance(bundle)
        // The status fragment is removed in the same transaction that adds the detail fragment, so
        // multiContainer then holds only the order view.
        supportFragmentManager.beginTransaction().remove(multiStatusFragment)
            .add(R.id.multiContainer,
                orderInfoFragment).commit()
    }

    override fun onRetry() {
        // Uses the id saved in onCreate.
        queryOrderDetailInfo(orderId)
    }

}
