/*
 * Provides two view helpers: one sets a start-side compound drawable at its own size, and the
 * other opens this app's system settings page.
 */
package com.zenlato.app.base.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * 设置TextView左侧图标（图标使用自身尺寸）
 */
fun TextView.setDrawableStart(@DrawableRes res: Int) {
    val drawable = ContextCompat.getDrawable(context, res)
    // setCompoundDrawablesRelative uses the bounds already set, so they are set here to the
    // drawable's own size. A null drawable leaves the start slot empty.
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawablesRelative(drawable, null, null, null)
}

/**
 * 打开本应用的系统设置页，用户可在其中手动授予被拒绝的权限
 */
fun gotoAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", context.packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
