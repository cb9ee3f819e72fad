/*
 * Holds one follow list and, when invoked, passes that same list to the activity's
 * updateFollowStatus.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.FollowUserId

internal class FollowStatusUpdater(
    private val activity: LiveWatchActivity,
    private val followList: List<FollowUserId>
) : () -> Unit {
    override fun invoke() {
        activity.updateFollowStatus(followList)
    }
}
