/*
 * An ImageSpan that places its drawable vertically using the paint's font metrics. It either
 * centres the drawable on the text line or raises it from the line bottom by the font descent.
 */
package com.android.common.lib.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class VerticalImageSpan(drawable: Drawable, verticalAlignment: Int)
    : ImageSpan(drawable, verticalAlignment) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // save and restore bracket the translation, so anything drawn later on the same canvas is
        // not shifted.
        canvas.save()
        drawable.let { drawable ->
            var transY = (bottom - drawable.bounds.bottom).toFloat()
            // transY starts with the drawable's bottom resting on the line's bottom, and the
            // branches below replace or shift it.
            when (verticalAlignment) {
                ALIGN_CENTER -> {
                    val fontMetrics = paint.fontMetrics
                    // The glyph midpoint is (y + ascent + y + descent) / 2, where ascent is
                    // negative, and subtracting half the drawable height centres the drawable on
                    // it. For example, y 100, ascent -40, descent 10 and a drawable of height 30
                    // give (10 + 200 - 40) / 2 - 15 = 70, so the drawable spans 70 to 100 around
                    // 85.
                    transY =
                        (fontMetrics.descent + y + y + fontMetrics.ascent) / 2 - drawable.bounds.bottom / 2
                }

                ALIGN_BASELINE ->
                    transY -= paint.fontMetricsInt.descent.toFloat()

                else ->
                    super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            }

            canvas.translate(x, transY)
            drawable.draw(canvas)
            canvas.restore()
        }
    }
}
