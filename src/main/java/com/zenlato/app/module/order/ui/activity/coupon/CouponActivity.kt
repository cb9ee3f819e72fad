/*
 * Coupon screen built on AbstractCouponActivity with coupon type 1. onCreate lets the base class
 * set up first, then makes the toolbar title bold, hides the right menu and shows a button that
 * opens InvalidCouponActivity.
 */
package com.zenlato.app.module.order.ui.activity.coupon

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R

/**
 * 优惠券
 */
class CouponActivity : AbstractCouponActivity() {

    /**
     * Resolved on first access rather than at construction, since no view hierarchy exists when
     * the activity object is created.
     */
    val invalidCouponBtn: TextView by lazy { findViewById(R.id.invalidCouponBtn) }

    override fun getCouponType(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = getString(R.string.my_coupon_title)
        toolbarTitle.paint.isFakeBoldText = true
        right_menu.visibility = View.GONE
        right_menu.text = getString(R.string.my_coupon_info)
        right_menu.setTextColor(Color.parseColor("#2F3635"))
        right_menu.singleClick {

        }

        invalidCouponBtn.visibility = View.VISIBLE
        invalidCouponBtn.singleClick {
            startActivity(Intent(this, InvalidCouponActivity::class.java))
        }
    }
}
