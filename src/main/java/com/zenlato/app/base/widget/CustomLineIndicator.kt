/*
 * Draws one rounded bar, 24dp by 4dp, in the theme color, centred in the view. The two sizes are
 * turned into px once, when the view is built. onMeasure asks for the bar plus padding, and onDraw
 * centres the bar in whatever size the parent actually gave.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.prinoza.hhw.android.R
import com.zenlato.app.base.utils.KtTools

/**
 * 引导页底部的短横线：在视图中央画一条圆角横线（主题色）
 */
class CustomLineIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.theme_color)
        style = Paint.Style.FILL
    }
    /**
     * Both sizes are px values computed once here. onMeasure and onDraw share them.
     */
    private val lineWidth = KtTools.dp2px(context, 24f).toFloat()
    private val lineHeight = KtTools.dp2px(context, 4f).toFloat()
    private val rect = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps the bar-plus-padding size when the spec is AT_MOST (up to its limit)
        // or UNSPECIFIED. It takes the parent's size when the spec is EXACTLY.
        val width = resolveSize((lineWidth + paddingLeft + paddingRight).toInt(), widthMeasureSpec)
        val height = resolveSize((lineHeight + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre comes from the full width and height, not the padded area, so uneven padding
        // does not move the bar.
        val cx = width / 2f
        val cy = height / 2f
        rect.set(cx - lineWidth / 2, cy - lineHeight / 2, cx + lineWidth / 2, cy + lineHeight / 2)
        // A corner radius of half the height makes both short ends full semicircles. For example,
        // a 4dp-high bar gets a 2dp radius.
        canvas.drawRoundRect(rect, lineHeight / 2, lineHeight / 2, paint)
    }
}
