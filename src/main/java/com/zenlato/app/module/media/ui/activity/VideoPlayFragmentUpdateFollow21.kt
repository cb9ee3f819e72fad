/*
 * Suspend block that ignores the scope it receives and passes the given follow list to the
 * fragment's follow-status update.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.bean.FollowUserId
import kotlinx.coroutines.CoroutineScope

class VideoPlayFragmentUpdateFollow21(
    private val fragment: VideoPlayFragment,
    private val followUserList: List<FollowUserId>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        fragment.updateFollowStatus(followUserList)
    }
}
