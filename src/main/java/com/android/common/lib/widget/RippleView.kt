/*
 * Draws a circular border over its children and, while ripple mode is on, a second circle that
 * steps down and to the right frame by frame. Colors and the frame interval come from styled
 * attributes, with defaults. setRipple switches the mode and redraws. Each draw in ripple mode
 * schedules the next one, so the animation runs only as long as the flag stays true.
 */
package com.android.common.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.android.common.lib.R

import kotlin.math.min

class RippleView : RelativeLayout {
    private var ripple = false
    /**
     * Animation step, cycling 1 to 6 while rippling.
     */
    private var invalidateCount = 0
    private var mRippleNormalColor = Color.parseColor("#FFFFFFFF")
    private var mRippleColor = Color.parseColor("#FF7CFFE5")
    private val mRipplePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Delay in milliseconds between ripple frames; the attribute default is 100.
     */
    private var mRippleInterval = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {

        // Only the XML attributes are read here, with no default style.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView)
        mRippleColor = typedArray.getColor(
            R.styleable.RippleView_ripple_color,
            Color.parseColor("#FF7CFFE5")
        )
        mRippleNormalColor = typedArray.getColor(
            R.styleable.RippleView_ripple_normal_color,
            Color.parseColor("#FFFFFFFF")
        )
        mRippleInterval = typedArray.getInt(
            R.styleable.RippleView_ripple_interval,
            100
        )
        typedArray.recycle()
        mRipplePaint.strokeWidth = 6f
        mRipplePaint.color = mRippleColor
        mRipplePaint.style = Paint.Style.STROKE
        mBorderPaint.strokeWidth = 2f
        mBorderPaint.style = Paint.Style.STROKE
    }

    fun setRipple(ripple: Boolean) {
        this.ripple = ripple
        invalidate()
    }

    /**
     * Drawing after super.dispatchDraw puts the circles on top of the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val x: Float = width.toFloat() / 2
        val y: Float = height.toFloat() / 2
        // Half the shorter side: a 200×150 view gives a radius of 75, centered at (100, 75).
        val radius = min(width, height) / 2f

        if (ripple) {
            // The border shows the ripple color while active and the normal color otherwise.
            mBorderPaint.color = mRippleColor
        } else {
            mBorderPaint.color = mRippleNormalColor
        }
        canvas.drawCircle(x, y, radius, mBorderPaint)
        if (ripple) {
            // The counter wraps after 6, so the extra circle is offset by 2 to 12px on both axes
            // and then starts over.
            if (invalidateCount > 5) {
                invalidateCount = 0
            }
            ++invalidateCount
            canvas.drawCircle(
                x + invalidateCount * 2,
                (y + invalidateCount * 2),
                radius,
                mRipplePaint
            )
            // Turning ripple off stops the loop, because the next draw no longer posts another
            // frame.
            postInvalidateDelayed(mRippleInterval.toLong())
        }
    }
}
