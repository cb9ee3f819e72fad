/*
 * Loads fan group info for the activity's room by converting mLiveRoomId with toInt and calling
 * liveViewModel.fanGroupInfo.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.media.JoinLiveFanGroup

suspend fun fetchFanFansInfo(activity: LiveWatchActivity): BaseResult<JoinLiveFanGroup> {
    return activity.liveViewModel.fanGroupInfo(activity.mLiveRoomId.toInt())
}
