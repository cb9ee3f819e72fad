/*
 * After a successful join, closes and clears the join and gift dialogs, then shows the success
 * result.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.JoinLiveFanGroup

internal fun LiveWatchActivity.joinFanGroupSuccessHandler(data: JoinLiveFanGroup) {
    mJoinLiveFanGroupDialog?.dismiss()
    mJoinLiveFanGroupDialog = null
    mGiftDialog?.dismiss()
    mGiftDialog = null
    showJoinFanGroupSuccess(data)
}
