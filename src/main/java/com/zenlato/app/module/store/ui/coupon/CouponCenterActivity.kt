/*
 * Shows the coupon center screen: sets a bold toolbar title and, only on first creation, adds
 * LeftCouponCenterFragment into couponCenterContainer.
 */
package com.zenlato.app.module.store.ui.coupon

import android.os.Bundle
import com.zenlato.app.base.ui.AbstractActivity
import com.prinoza.hhw.android.R

/**
 * 领券中心（商城内链 goods/coupon 打开），列表在 [LeftCouponCenterFragment] 中。
 */
class CouponCenterActivity : AbstractActivity() {

    override fun getLayout() = R.layout.activity_coupon_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "领券中心"
        toolbarTitle.paint.isFakeBoldText = true
        // On restore the fragment manager brings back the saved fragment, so adding here again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.couponCenterContainer, LeftCouponCenterFragment())
                .commit()
        }
    }
}
