/*
 * Hosts the user's order list by replacing the base container's placeholder fragment with an
 * OrderFragment. It also turns the toolbar's right menu into an entry to the refund screen and
 * sets a white toolbar and status bar.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.module.order.ui.fragment.OrderFragment
import com.prinoza.hhw.android.R

/**
 * 我的订单
 */
class OrderActivity : MultiStatusActivity() {

    /**
     * Built anew on every onCreate with an empty bundle, so after recreation this field holds a
     * fragment that was never added to the container.
     */
    lateinit var orderFragment: OrderFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "我的订单"
        right_menu.text = getString(R.string.refund_of_payment)
        right_menu.setTextColor(Color.parseColor("#FF2F3635"))
        toolbarLayout.setBackgroundColor(Color.WHITE)
        val bundle = Bundle()
        orderFragment = OrderFragment.newInstance(bundle)
        // Removing the placeholder and adding the order list in one commit keeps a single fragment
        // in the container; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().remove(multiStatusFragment).add(R.id.multiContainer, orderFragment).commit()
        }
        // Opens the refund and after-sales screen through singleClick rather than a plain click
        // listener.
        right_menu.singleClick{
            //退款售后
            startActivity(Intent(this@OrderActivity, RefundOfPaymentActivity::class.java).putExtras())
        }
    }

    /**
     * Runs the base setup first, then sets a white status bar to match the white toolbar.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarColor(R.color.superplayer_white).init()
    }
}
