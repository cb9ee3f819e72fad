/*
 * Draws a banner page indicator from the banner library's shared config: the current item is a
 * wider rounded bar and every other item is a circle. All items sit in one row with a fixed gap
 * between them. onMeasure sizes the row and stores the height that onDraw uses for the selected
 * bar, so drawing depends on a prior measure pass. With one item or none, nothing is sized or
 * drawn.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.youth.banner.indicator.BaseIndicator
import kotlin.math.max

class StoreIndicator : BaseIndicator {
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private lateinit var oval: RectF
    /**
     * Written by onMeasure as max(config.height, normalWidth) and read by onDraw as the bottom of
     * the selected bar.
     */
    private var indicatorHeight = 0

    constructor(context: Context) : super(context) {
        initAttrs(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initAttrs(context)
    }


    private fun initAttrs(context: Context) {
        oval = RectF()
        normalPaint.style = Paint.Style.FILL
        selectedPaint.style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize = config.indicatorSize
        val indicatorWidth = config.selectedWidth
        val indicatorHeight = config.height
        val indicatorSpace = config.indicatorSpace
        val normalWidth = config.normalWidth
        // With one item or none, the size chosen by super.onMeasure is kept and onDraw draws
        // nothing.
        if (indicatorSize <= 1) return

        // One selected width plus n-1 normal widths and n-1 gaps: with 4 items, normalWidth 10,
        // space 5 and selectedWidth 30, the width is 30 + 15 + 30 = 75.
        val width = normalWidth * (indicatorSize - 1) + indicatorSpace * (indicatorSize - 1)+indicatorWidth
        this.indicatorHeight = max(indicatorHeight, normalWidth)
        setMeasuredDimension(width, this.indicatorHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val indicatorSize = config.indicatorSize
        if (indicatorSize <= 1) {
            return
        }
        normalPaint.color = config.normalColor
        selectedPaint.color = config.selectedColor
        var left = 0f
        if (indicatorSize > 0) {
            for (index in 0 until indicatorSize) {
                val isNowSelected = config.currentPosition == index
                val currentItemWidth = when (isNowSelected) {
                    true -> config.selectedWidth
                    false -> config.normalWidth
                }
                // The indexed assignment calls RectF.set(left, top, right, bottom), spanning from
                // x=left to left+itemWidth and from y=0 to the measured height.
                oval[left, 0f, left + currentItemWidth] = indicatorHeight.toFloat()
                when (isNowSelected) {
                    true -> canvas?.drawRoundRect(
                        oval,
                        config.radius.toFloat(),
                        config.radius.toFloat(),
                        selectedPaint
                    )
                    // Circles are centred at half of normalWidth, using integer halves, and are
                    // aligned to the top rather than to the centre of indicatorHeight.
                    false->canvas?.drawCircle(
                        (left + config.normalWidth / 2).toFloat(),
                        (config.normalWidth / 2).toFloat(),
                        (config.normalWidth / 2).toFloat(),
                        normalPaint)
                }
                // The next item starts after this item's own width plus the gap, so items after
                // the selected one shift right by selectedWidth - normalWidth.
                left += (currentItemWidth + config.indicatorSpace).toFloat()
            }
        }
    }


}
