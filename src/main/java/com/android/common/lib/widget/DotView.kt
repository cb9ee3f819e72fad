/*
 * A view that draws one filled, anti-aliased dot at its centre. The colour and radius come from
 * XML, with defaults of white and 1 pixel. onMeasure sizes the view to the dot plus its padding,
 * and onDraw shrinks the radius when the content area is smaller than that.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.android.common.lib.R

class DotView : View {
    private val mDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Radius in pixels, which the constructor replaces with the dot_radius attribute.
     */
    private var mDotRadius: Float = 1f


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val mTypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.DotView)
        val dotColor = mTypedArray.getColor(
            R.styleable.DotView_dot_color,
            Color.parseColor("#FFFFFFFF")
        )
        mDotRadius = mTypedArray.getDimensionPixelSize(
            R.styleable.DotView_dot_radius,
            1
        ).toFloat()
        mTypedArray.recycle()
        mDotPaint.style = Paint.Style.FILL
        mDotPaint.color = dotColor
    }


    /**
     * The radius is the smallest of half the content width, half the content height and
     * mDotRadius. The dot is centred on the whole view, not on the content area. For example,
     * radius 5 with 2px padding on each side, laid out at 14 by 10, gives min(5, 3, 5) = 3.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawCircle(
            width / 2f,
            height / 2f,
            Math.min(
                Math.min(
                    (width - paddingLeft - paddingRight) / 2f,
                    (height - paddingTop - paddingBottom) / 2f
                ), mDotRadius
            ),
            mDotPaint
        )
    }

    /**
     * For example, radius 5 with 2px padding on each side measures 14 by 14. toInt drops any
     * fraction, so a radius of 2.5 with no padding measures 5.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured size adds the diameter to the padding, overriding whatever
        // the parent asked for.
        this.setMeasuredDimension(
            (mDotRadius * 2 + paddingLeft + paddingRight).toInt(),
            (mDotRadius * 2 + paddingTop + paddingBottom).toInt()
        )
    }
}
