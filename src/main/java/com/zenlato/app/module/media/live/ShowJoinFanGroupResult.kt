package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.JoinLiveFanGroup

/**
 * Hands a fetched JoinLiveFanGroup to the activity's showJoinFanGroup for display.
 */
fun showJoinFanGroupResult(activity: LiveWatchActivity, result: JoinLiveFanGroup) {
    activity.showJoinFanGroup(result)
}
