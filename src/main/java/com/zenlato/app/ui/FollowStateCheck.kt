/*
 * Looks up in the local database whether the given user is followed, then updates the fragment's
 * follow text on the main thread.
 */
package com.zenlato.app.ui

import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.user.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查关注用户的状态
 *
 * @param userInfo
 * @param fragment
 */
suspend fun checkFollowState(userInfo: UserInfo, fragment: MainRightFragment) {
    AppApplication.roomClient.userDao.queryAllFollowUsers().any { it.userId == userInfo.id }.let { hasFollowed: Boolean ->
        withContext(Dispatchers.Main) {
            // Only this call runs on Main, since the fragment's views may only change there.
            fragment.updateFollowText(userInfo.id, hasFollowed)
        }
    }
}
