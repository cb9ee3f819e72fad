/*
 * Makes text look heavier than regular by drawing its glyphs both filled and stroked, with a
 * stroke width read from a styled attribute that defaults to 1.2. The width is read once at
 * construction and applied to the view's own paint on every draw.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.android.common.lib.R

/**
 * @description 弥补粗体没有的部分
 */

class MediumBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    // 描边宽度
    var defineStrokeWidth = 1.2f

    /**
     * 设置自定义的宽度
     *
     * @param context
     * @param attrs
     */
    init {
        // The attribute is resolved through the given default style, and the TypedArray is
        // recycled right after the single read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MediumBoldTextView, defStyleAttr, 0)
        defineStrokeWidth = ta.getFloat(R.styleable.MediumBoldTextView_defineStrokeWidth, 1.2f)
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        val paint = paint
        // The paint settings are applied before super.onDraw on every draw, so they are in place
        // when the text is rendered and still hold if defineStrokeWidth is changed later.
        paint.strokeWidth = defineStrokeWidth // 描边宽度
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL_AND_STROKE //描边种类
        super.onDraw(canvas)
    }
}
