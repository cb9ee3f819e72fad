/*
 * Sends a follow request for the opposite of isFollowed through the view model, passing the id as
 * a string, and returns the result.
 */
package com.zenlato.app.ui

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.mine.FollowResult

private suspend fun MainRightFragment.requestFollow(userId: Long, isFollowed: Boolean): BaseResult<FollowResult> {
    return userViewModel.followAsync(userId.toString(), !isFollowed)
}
