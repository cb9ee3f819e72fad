/*
 * Draws two strings side by side, each with its own paint, colour and size read from XML
 * attributes, with an optional pixel gap before the second. The constructor loads the attributes
 * into the two paints. onMeasure takes the full offered size and records it in textRect. onDraw
 * computes one shared left offset from textGravity and draws both strings around the vertical
 * middle.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.zenlato.app.R
import com.orhanobut.logger.Logger

class ColorfulTextView : View {

    val defaultPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val colorfulPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textRect = Rect()

    lateinit var defaultText: String
    lateinit var colorfulText: String

    var colorfulLeftMarginDefault = 0
    /**
     * 0 centres the pair, 1 starts it at the left edge, 2 ends it at the right edge, and any other
     * value falls back to the left.
     */
    var textGravity = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, android.R.attr.textViewStyle)

    constructor(context: Context, attr: AttributeSet?, defaultStyle: Int) : super(context, attr, defaultStyle) {

        val typedArray = context.obtainStyledAttributes(attr, R.styleable.ColorfulTextView)
        defaultText = typedArray.getString(R.styleable.ColorfulTextView_defaultText) ?: ""
        colorfulText = typedArray.getString(R.styleable.ColorfulTextView_colorfulText) ?: ""

        val defaultTextColor = typedArray.getColor(R.styleable.ColorfulTextView_defaultTextColor, Color.BLACK)
        val colorfulTextColor = typedArray.getColor(R.styleable.ColorfulTextView_colorfulTextColor, Color.BLACK)
        // The fallback of 12 is raw pixels, since getDimensionPixelSize returns its default
        // unchanged.
        val defaultTextSize = typedArray.getDimensionPixelSize(R.styleable.ColorfulTextView_defaultTextSize, 12)
        val colorfulTextSize = typedArray.getDimensionPixelSize(R.styleable.ColorfulTextView_colorfulTextSize, 12)

        colorfulLeftMarginDefault = typedArray.getDimensionPixelSize(R.styleable.ColorfulTextView_colorfulLeftMarginDefault, 0)
        textGravity = typedArray.getInt(R.styleable.ColorfulTextView_textGravity, 0)
        // The TypedArray must not be read after recycle, so every attribute is copied into fields
        // first.
        typedArray.recycle()

        defaultPaint.textSize = defaultTextSize.toFloat()
        colorfulPaint.textSize = colorfulTextSize.toFloat()

        defaultPaint.color = defaultTextColor
        colorfulPaint.color = colorfulTextColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Logger.d("defineWidth: ${getDefineWidth(widthMeasureSpec)}, defineHeight: ${getDefineHeight(heightMeasureSpec)}")
        // The view always takes both spec sizes whatever their mode, so wrap_content fills all the
        // space the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))

        // textRect then matches the measured size, and the two helper methods read it on later
        // measure passes.
        textRect.apply {
            set(0, 0, measuredWidth, measuredHeight)
        }
    }

    fun getDefineHeight(measureSpec: Int): Int {
        val defineHeight = MeasureSpec.getMode(measureSpec)
        var height = MeasureSpec.getSize(measureSpec)
        // Under AT_MOST, the size is capped by textRect, which holds the previous measured size
        // and is empty before the first pass. EXACTLY and UNSPECIFIED return the spec size as is.
        if (defineHeight == MeasureSpec.AT_MOST) {
            height = minOf(height, textRect.height())
        }
        Logger.d("height: $height,textRect.height()= ${textRect.height()}")

        return height
    }

    fun getDefineWidth(measureSpec: Int): Int {
        val defineWidth = MeasureSpec.getMode(measureSpec)
        var width = MeasureSpec.getSize(measureSpec)
        if (defineWidth == MeasureSpec.AT_MOST) {
            width = minOf(width, textRect.width())
        }
        Logger.d("height: $width,textRect.width()= ${textRect.width()}")

        return width
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val defaultTextWidth = defaultPaint.measureText(defaultText)
        // Measured with colorfulPaint, so the width used for gravity follows colorfulTextSize.
        val colorfulTextWidth = colorfulPaint.measureText(colorfulText)
        // With width 300, a default text of 100 and a colourful text of 60, gravity 0 gives
        // (300-100-60)/2 = 70 and gravity 2 gives 140. colorfulLeftMarginDefault is not counted
        // here, so any gap pushes the pair right by that amount.
        val marginLeft = when (textGravity) {
            0 -> {
                (width - defaultTextWidth - colorfulTextWidth) / 2
            }
            1 -> {
                0.0f
            }
            2 -> {
                width - defaultTextWidth - colorfulTextWidth
            }
            else -> {
                0.0f
            }
        }
        // drawText takes a baseline, placed at half the height plus this paint's descent. Because
        // each string uses its own paint's descent, different text sizes give slightly different
        // baselines.
        canvas.drawText(defaultText, marginLeft, height / 2 + defaultPaint.fontMetrics.descent, defaultPaint)

        // Starts after the first string's measured width plus colorfulLeftMarginDefault pixels.
        canvas.drawText(colorfulText, marginLeft + defaultTextWidth + colorfulLeftMarginDefault, height / 2 + colorfulPaint.fontMetrics.descent, colorfulPaint)
    }
}
