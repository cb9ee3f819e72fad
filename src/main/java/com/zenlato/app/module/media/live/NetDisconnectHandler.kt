/*
 * Swaps the activity's ivNetDisconnect image to the lost state and sets a single-click retry,
 * reading loginInfo at tap time, not now.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R

class NetDisconnectHandler(private val activity: LiveWatchActivity) : () -> Unit {
    override fun invoke() {
        activity.ivNetDisconnect.setImageResource(R.drawable.live_lost)
        // Tapping the lost-connection image re-enters the room
        activity.ivNetDisconnect.singleClick {
            activity.enterLiveRoom(activity.loginInfo)
        }
    }

}
