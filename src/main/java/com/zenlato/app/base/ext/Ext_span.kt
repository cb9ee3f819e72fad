/*
 * Extension functions that replace a TextView's text with the given string and style the range
 * start to end with a click handler plus colour, a colour alone, or an inline image. Each call
 * builds a fresh SpannableStringBuilder, so spans from an earlier call on the same view are not
 * kept.
 */
package com.zenlato.app.base.ext

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.qmuiteam.qmui.span.QMUIMarginImageSpan

fun TextView.clickSpan(
    text: String,
    color: Int,
    start: Int,
    end: Int,
    onClick: () -> Unit
) {
    // The click span removes the underline and sets fixed text and background colours on the
    // paint, independent of the color argument.
    val clickSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.bgColor = Color.parseColor("#FFFFFFFF")
            ds.color = Color.parseColor("#ffacacac")
        }
    }

    val spannableString = SpannableStringBuilder()
    spannableString.append(text)
    // start and end must lie within text or setSpan throws; SPAN_INCLUSIVE_INCLUSIVE makes text
    // inserted at either edge join the span.
    spannableString.setSpan(
        clickSpan,
        start,
        end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )
    spannableString.setSpan(
        ForegroundColorSpan(color),
        start,
        end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )
    // Without LinkMovementMethod, taps on the ClickableSpan would not reach onClick.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString)
}

fun TextView.colorSpan(
    text: String,
    color: Int,
    start: Int,
    end: Int
) {
    val spannableString = SpannableStringBuilder()
    spannableString.append(text)
    spannableString.setSpan(
        ForegroundColorSpan(color),
        start,
        end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )
    setText(spannableString)
}

fun TextView.imageSpan(
    text: String,
    drawable: Drawable,
    start: Int,
    end: Int,
) {
    val spannableString = SpannableStringBuilder()
    spannableString.append(text)
    // The image span draws using the drawable's bounds, so they are set to its intrinsic size
    // first.
    drawable.setBounds(0, 0, drawable.intrinsicWidth,drawable.intrinsicHeight)
    //增强(支持边距，对齐类型更多)
    val imageSpan = QMUIMarginImageSpan(drawable, -100, 0,SizeUtils.dp2px(4f))
    spannableString.setSpan(imageSpan,
        start,
        end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    setText(spannableString)
}
