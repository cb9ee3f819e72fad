/*
 * Draws a linear page indicator: a rounded background bar with one rounded gradient segment
 * marking the selected position. setIndicatorCount stores the segment count, shrinks the segment
 * width to fit a laid-out view and requests a new layout. onMeasure sizes the bar from that count
 * and segment width. setIndicatorIndex picks the segment that onDraw places at index times segment
 * width, so the count must be set before the index has any effect.
 */
package com.elrolia.define.view.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class BannerLinearIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    /**
     * 默认指示点宽度
     */
    @JvmField
    var mDefaultIndicatorWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
    /**
     * 默认指示点高度
     */
    @JvmField
    var mDefaultIndicatorHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
    /**
     * 圆角
     */
    @JvmField
    var mRoundCorner: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics)

    /**
     * 指示点背景画笔
     */
    @JvmField
    val mBackgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 指示点画笔
     */
    @JvmField
    val mIndicatorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 指示点总个数
     * 每调用setIndicatorCount时，都会被重新赋值
     */
    @JvmField
    var mIndicatorCount: Int = 0
    /**
     * 当前指示点下标值
     * 即第几个指示点被选中
     * 此值将在调用setIndicatorIndex时被赋值
     */
    @JvmField
    var mCurrentIndex: Int = 0

    init {
        mBackgroundPaint.color = Color.parseColor("#4DFFFFFF")
        mBackgroundPaint.style = Paint.Style.FILL

        // The gradient runs only from 0 to 10 px, and CLAMP fills everything past that with the
        // end color.
        mIndicatorPaint.shader = LinearGradient(0f, 0f, 10f, 10f,
                Color.parseColor("#FF2CCABF"),
                Color.parseColor("#FF24C294"),
                Shader.TileMode.CLAMP)
        mIndicatorPaint.color = Color.parseColor("#4DFFFFFF")
        mIndicatorPaint.style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super.onMeasure must run first because getIndicatorHeight reads measuredHeight for an
        // EXACTLY spec.
        setMeasuredDimension(
                getIndicatorWidth(widthMeasureSpec),
                getIndicatorHeight(heightMeasureSpec)
        )
    }

    fun getIndicatorWidth(measureSpec: Int): Int {
        val specSize = MeasureSpec.getSize(measureSpec)
        val specMode = MeasureSpec.getMode(measureSpec)
        // With count 5 and a 16dp segment at density 2 (32 px), the full width is 160 px; against
        // a 300 px spec, the result is 160.
        val fullWidth = if (mIndicatorCount <= 0) mDefaultIndicatorWidth else mIndicatorCount * mDefaultIndicatorWidth
        return Math.min(specSize, fullWidth.toInt())
    }

    fun getIndicatorHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        return if (specMode == MeasureSpec.EXACTLY) {
            // Reuses the height that super.onMeasure already set from the exact spec.
            measuredHeight
        } else {
            (mDefaultIndicatorHeight + 0.5f).toInt()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background fills the whole measured bar, and the selected segment is drawn over it.
        canvas.drawRoundRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), mRoundCorner, mRoundCorner, mBackgroundPaint)
        // Index 2 with 32 px segments draws from 64 to 96 px.
        val indicatorLeft = mCurrentIndex * mDefaultIndicatorWidth
        val indicatorRight = indicatorLeft + mDefaultIndicatorWidth
        canvas.drawRoundRect(indicatorLeft, 0f, indicatorRight, height.toFloat(), mRoundCorner, mRoundCorner, mIndicatorPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun setIndicatorCount(count: Int) {
        // Zero or negative counts are ignored, so the previous count and width stay as they were.
        if (count <= 0) {
            return
        }
        this.mIndicatorCount = count
        if (width > 0) {
            // The segment width only ever shrinks here: on a 120 px view with count 5, 120/5 = 24
            // replaces 32.
            mDefaultIndicatorWidth = Math.min(width.toFloat() / mIndicatorCount, mDefaultIndicatorWidth)
        }
        // The measured width depends on the count, so a new layout pass is needed as well as a
        // redraw.
        requestLayout()
        invalidate()
    }

    fun setIndicatorIndex(index: Int) {
        // Until a positive count is set, the index is ignored; this also avoids a modulo by zero.
        if (this.mIndicatorCount <= 0) {
            return
        }
        // Indexes wrap around the count: index 7 with count 5 selects segment 2.
        this.mCurrentIndex = index % mIndicatorCount
        invalidate()
    }
}
