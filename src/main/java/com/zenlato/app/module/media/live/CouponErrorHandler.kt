/*
 * Reacts to any error by hiding the countdown text and disabling the claim button; null views are
 * skipped and the error is never inspected.
 */
package com.zenlato.app.module.media.live

import android.view.View
import android.widget.TextView

// 优惠券错误处理lambda类
class CouponErrorHandler(
    private val tvDialogCouponDownTime: TextView?,
    private val btnDialogGetCoupon: TextView?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // 隐藏倒计时，禁用按钮
        tvDialogCouponDownTime?.visibility = View.GONE
        btnDialogGetCoupon?.isEnabled = false
    }
}
