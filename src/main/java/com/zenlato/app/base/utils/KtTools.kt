/*
 * Helpers for views and text: screen bar heights, manifest meta-data, colored and image-prefixed
 * spans, dp-to-pixel scaling, and hiding the soft keyboard. Each function stands alone and shares
 * no state.
 */
package com.zenlato.app.base.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.SizeUtils
import com.qmuiteam.qmui.span.QMUIMarginImageSpan

object KtTools {

    /**
     * 获取标题栏高度 实时获取标题栏高度
     */
    fun getActionBarSize(context: Context): Int {
        var actionBarHeight = 0
        val typedValue = TypedValue()
        // The theme attribute is resolved and then scaled to whole pixels by the display metrics;
        // if the theme does not define it, the result stays 0.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            val displayMetrics = context.resources.displayMetrics
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, displayMetrics)
        }
        return actionBarHeight
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        // `getIdentifier` returns 0 when the system has no such dimen, and that case maps to a
        // height of 0.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 系统导航栏高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // The lookup and the fallback to 0 work the same way as for the status bar.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * @param context  上下文
     * @param key      键
     * @return 获取Application meta-data数据
     */
    fun getMetaData(context: Context, key: String): String {
        val application: ApplicationInfo = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        // The cast throws if the key is missing or its value is not a string, so callers must only
        // ask for string entries that exist.
        return application.metaData[key] as String
    }

    /**
     * 设置彩色文字
     *
     * @param defaultText     默认文字
     * @param colorfulText    彩色文字
     * @param textID          默认文字颜色
     * @param colorfulID      彩色文字颜色
     */
    fun setColorfulText(defaultText: String, colorfulText: String, textID: Int, colorfulID: Int): CharSequence {
        val txtNum = defaultText + colorfulText
        val ssText = SpannableStringBuilder(txtNum)
        // Both ints go straight to `ForegroundColorSpan`, so they are read as color values, not
        // resource IDs.
        val style1 = ForegroundColorSpan(textID)
        val style2 = ForegroundColorSpan(colorfulID)
        // For example, "ab" + "cd" gives spans over 0..2 and 2..4; with inclusive-exclusive, text
        // inserted at a span's start takes its color and text at its end does not.
        ssText.setSpan(style1, 0, defaultText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssText.setSpan(
                style2, defaultText.length, defaultText.length + colorfulText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return ssText
    }

    /**
     * 添加图文理
     * @param context 上下文
     * @param bmp     图片bitmap
     * @param text    要添加的文理
     */
    fun getImageText(context: Context, bmp: Bitmap, text: String): SpannableStringBuilder {
        //带图片的字符串s
        val sb = SpannableStringBuilder("   $text")
        val d = BitmapDrawable(context.resources, bmp)
        // Bounds must be set or the drawable has no size to draw at; here they match the bitmap's
        // own size.
        d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        val imageSpan = QMUIMarginImageSpan(d, -100, 0, SizeUtils.dp2px(9f))
        //图片放在开头的三个空格处
        sb.setSpan(imageSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * 像素转换 dp2px
     */
    fun dp2px(context: Context, dpValue: Float): Float {
        // Uses density, so the result ignores the user's font scale. For example, 10 at a
        // density of 3.0 gives 30f, unrounded.
        val scale = context.resources.displayMetrics.density
        return dpValue * scale
    }

    /**
     * 隐藏键盘
     */
    fun hideSoftKeyboard(view: View) {
        // Unlike `AppTools.hideSoftInput`, this does no null check, so the view must have a
        // context.
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
