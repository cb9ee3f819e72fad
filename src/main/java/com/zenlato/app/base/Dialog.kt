/*
 * Builds and shows a LoadingDialog, then returns it to the caller.
 */
package com.zenlato.app.base

import android.content.Context
import com.zenlato.app.base.widget.LoadingDialog

fun showLoading(context: Context): LoadingDialog {
    val loadingDialog = LoadingDialog(context)
    loadingDialog.show()
    return loadingDialog
}

/**
 * Without this JVM name, the extension and the top-level function would both compile to
 * showLoading(Context) and clash.
 */
@JvmName("showLoadingOnContext")
fun Context.showLoading(): LoadingDialog = showLoading(this)
