package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.JoinLiveFanGroup

/**
 * Hands a fetched JoinLiveFanGroup to the activity's showFanGradeInfo for display.
 */
fun showFanGradeResult(activity: LiveWatchActivity, result: JoinLiveFanGroup) {
    activity.showFanGradeInfo(result)
}
