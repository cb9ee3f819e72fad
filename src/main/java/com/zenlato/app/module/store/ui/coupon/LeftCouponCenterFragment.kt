/*
 * Coupon fragment that reports type 1 to its abstract base and adds nothing else.
 */
package com.zenlato.app.module.store.ui.coupon

import android.os.Bundle

class LeftCouponCenterFragment : AbstractCouponFragment() {

    override val type: Int
        get() = 1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
