/*
 * Requests joining this room's fan group through the view model, passing the room id as Int.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.media.JoinLiveFanGroup

internal suspend fun LiveWatchActivity.joinFanGroupRequest(): BaseResult<JoinLiveFanGroup> =
    liveViewModel.joinFanGroup(mLiveRoomId.toInt())
