/*
 * After a follow request succeeds, this updates the shared user info for userId, passing true when
 * followTag is 0 and false otherwise.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.mine.FollowResult

internal class FollowUserUpdate(private val userId: Long, private val followTag: Int) :
    suspend (FollowResult) -> Unit {
    override suspend fun invoke(it: FollowResult) = UserInfoLiveData.updateFollow(userId, followTag == 0)
}
