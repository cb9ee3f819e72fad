/*
 * Same coupon screen as CouponActivity, but with coupon type 0 and its own title, and it adds no
 * invalid-coupon button.
 */
package com.zenlato.app.module.order.ui.activity.coupon

import android.os.Bundle

import com.prinoza.hhw.android.R

/**
 * 失效的优惠券
 */
class InvalidCouponActivity : AbstractCouponActivity() {

    override fun getCouponType(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = getString(R.string.my_coupon_invalid_title)
    }
}
