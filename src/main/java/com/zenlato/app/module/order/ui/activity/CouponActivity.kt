/*
 * Shows the coupon page: it supplies its layout to the base activity and, after the base setup in
 * onCreate, sets a bold toolbar title.
 */
package com.zenlato.app.module.order.ui.activity

import android.os.Bundle

import com.zenlato.app.base.ui.AbstractActivity
import com.prinoza.hhw.android.R

/**
 *  <p>
 *  优惠券页面
 *  </p>
 */
class CouponActivity : AbstractActivity() {

    override fun getLayout() = R.layout.activity_coupon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "我的优惠券"
        toolbarTitle.paint.isFakeBoldText = true
    }
}
