/*
 * Suspend callback that ignores the returned FollowResult and updates the follow state for userId
 * in UserInfoLiveData.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.mine.FollowResult

class VideoPlayFragmentFollowUser2(
    private val userId: Long,
    private val followTag: Int,
) : suspend (FollowResult?) -> Unit {
    override suspend fun invoke(result: FollowResult?) {
        // A followTag of 0 records the user as followed, and any other value as unfollowed.
        UserInfoLiveData.updateFollow(userId, 0 == followTag)
    }
}
