/*
 * Handles a click that follows the room's pusher. It runs either followAndGetCoupon or a plain
 * followAsync through launchWithNullResult2. On success it dismisses the bottom sheet and marks
 * the pusher as followed in UserInfoLiveData.
 */
package com.zenlato.app.module.media.live

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.UserInfoLiveData

/**
 * 点击关注
 */
class FollowClick(
    private val activity: LiveWatchActivity,
    private val canGetCouponByFollow: Boolean,
    private val dialog: BottomSheetDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.launchWithNullResult2({
            // enterRoomResult must already be set: every branch reads it with !!, so a null value
            // throws.
            if (canGetCouponByFollow) {
                activity.liveViewModel.followAndGetCoupon(activity.enterRoomResult!!.pusher.userId.toInt())
            } else {
                activity.userViewModel.followAsync(activity.enterRoomResult!!.pusher.userId.toString(), true)
            }
        }, {
            dialog.dismiss()
            UserInfoLiveData.updateFollow(activity.enterRoomResult!!.pusher.userId, true)
        }, {
        }, true)
    }
}
