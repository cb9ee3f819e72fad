/*
 * Calls userApi's follow or unfollow, chosen by isFollow, with userId as text, and returns the
 * result unchanged.
 */
package com.zenlato.app.module.media.viewmodel

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.mine.FollowResult

suspend fun LiveViewModel.followAsyncBody(isFollow: Boolean, userId: Long) :  BaseResult<FollowResult>{

    return if (isFollow) {
        userApi.followAsync("$userId")
    }else{
        userApi.unFollowAsync("$userId")
    }
}
