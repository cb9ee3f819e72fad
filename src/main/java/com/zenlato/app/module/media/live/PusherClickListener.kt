/*
 * Opens the user home screen for the captured pusher's userId when invoked with a clicked view,
 * which it does not use.
 */
package com.zenlato.app.module.media.live

import android.view.View
import com.zenlato.app.base.entity.LiveRoom
import com.zenlato.app.module.mine.ui.UserHomeActivity

class PusherClickListener(
    private val pusher: LiveRoom.Pusher,
    private val activity: LiveWatchActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        UserHomeActivity.startFromLiveRoom(pusher.userId, activity)
    }

}
