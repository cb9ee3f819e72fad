/*
 * Applies a finished follow toggle by showing a toast, then writing the flipped state to the
 * shared user info and to the fragment's follow text.
 */
package com.zenlato.app.ui

import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.ext.showToast

/**
 * oldFollow is the state before the toggle, and both updates receive its negation.
 */
private fun MainRightFragment.onFollowChanged(userId: Long, oldFollow: Boolean) {
    showToast(if (oldFollow) "取消关注" else "关注成功")
    UserInfoLiveData.updateFollow(userId, !oldFollow)
    updateFollowText(userId, !oldFollow)
}
