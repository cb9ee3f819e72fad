/*
 * A ClickableSpan that runs the given lambda when tapped and draws its text gray on white with no
 * underline.
 */
package com.android.common.lib.span

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class MyClickableSpan(private val block : () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        block.invoke()
    }

    /**
     * super applies the link color and underline first, and the lines after it override both, so
     * the theme's link style does not show.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.bgColor = Color.parseColor("#FFFFFFFF")
        ds.color = Color.parseColor("#ffacacac")
    }
}
