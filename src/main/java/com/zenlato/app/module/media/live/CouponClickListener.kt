/*
 * Claims a coupon when its view is clicked: it hands launchWithNullResult2 a suspend call to the
 * live view model's getCoupon with this coupon's id, plus callbacks for the result.
 */
package com.zenlato.app.module.media.live

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.ext.showToast

// 优惠券点击事件lambda类
class CouponClickListener(
    private val activity: AbstractLiveActivity,
    private val couponInfo: EnterRoomResult.CouponInfo,
    private val dialog: BottomSheetDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Clicks do nothing while isLiveChild() is true.
        if (activity.isLiveChild()) return
        
        activity.launchWithNullResult2(
            suspend { activity.liveViewModel.getCoupon(couponInfo.couponId) },
            {
                // The second lambda closes the sheet first, then shows the toast.
                dialog.dismiss()
                "领取成功".showToast()
            },
            {},
            true
        )
    }
}
