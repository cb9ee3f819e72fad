/*
 * Shows logistics details for one order by swapping the base container's placeholder fragment for
 * a LookLogisticsFragment built from the order id in the launching intent.
 */
package com.zenlato.app.module.order.ui.activity

import android.graphics.Color
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.order.ui.fragment.LookLogisticsFragment
import com.prinoza.hhw.android.R

/**
 * 查看物流
 */
class LookLogisticsActivity : MultiStatusActivity() {
    /**
     * Set from the "order_id" extra, and 0 when that extra is missing.
     */
    private var orderId: Long? = null

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarColor(R.color.superplayer_white).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent.getLongExtra("order_id", 0)
        initTitle()
        // Only a fresh start adds the fragment, so a recreated activity does not stack a second
        // one over the restored copy.
        if (savedInstanceState == null) initFragment()
    }

    private fun initTitle(){
        toolbarTitle.text = getString(R.string.logistics_details)
        toolbarLayout.setBackgroundColor(Color.WHITE)
    }

    private fun initFragment() {
        supportFragmentManager.beginTransaction().remove(multiStatusFragment)
            .add(R.id.multiContainer, LookLogisticsFragment.newInstance(orderId!!.toString()))
            .commit()
    }
}
