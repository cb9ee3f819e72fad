/*
 * Dismisses the given alert dialog, then calls the activity's exitSdkRoom with false, in that
 * order.
 */
package com.zenlato.app.module.media.live

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * SDK回调错误确定点击
 */
class ErrorConfirmClick(private val showAlertDialog: AlertDialog, private val activity: LiveWatchActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        showAlertDialog.dismiss()
        activity.exitSdkRoom(false)
    }
}
