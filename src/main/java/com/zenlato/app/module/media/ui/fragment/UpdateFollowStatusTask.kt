/*
 * Top-level function that forwards a list of follow ids to fragment.updateFollowStatus.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.bean.FollowUserId

fun updateFollowStatusTask(fragment: PlayVideoFragment, followUserList: List<FollowUserId>) {
    fragment.updateFollowStatus(followUserList)
}
