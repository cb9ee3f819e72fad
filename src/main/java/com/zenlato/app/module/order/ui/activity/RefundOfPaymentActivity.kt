/*
 * Hosts RefundOfPaymentFragment in the multi-status container in place of the base class's
 * multiStatusFragment, under a white toolbar and status bar.
 */
package com.zenlato.app.module.order.ui.activity

import android.graphics.Color
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.order.ui.fragment.RefundOfPaymentFragment
import com.prinoza.hhw.android.R

class RefundOfPaymentActivity : MultiStatusActivity() {


    // 沉浸式状态栏
    override fun initImmersionBar() {
        // The base setup runs first, so the white status bar color set next takes effect over it.
        super.initImmersionBar()
        ImmersionBar.with(this@RefundOfPaymentActivity)
            .statusBarColor(R.color.superplayer_white)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        // After recreation the fragment manager restores the added fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) initFragment()
    }

    fun initTitle() {
        toolbarTitle.text = getString(R.string.refund_of_payment)
        toolbarLayout.setBackgroundColor(Color.WHITE)
    }

    fun initFragment() {
        supportFragmentManager.beginTransaction()
                .remove(multiStatusFragment)
                .add(R.id.multiContainer, RefundOfPaymentFragment.newInstance())
                .commit()
    }
}
