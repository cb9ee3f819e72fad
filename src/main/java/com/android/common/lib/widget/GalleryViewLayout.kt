/*
 * Lays its children out as one horizontal row squeezed into a fixed width, so that they overlap
 * evenly when their widths add up to more than the view. onMeasure keeps the height from the base
 * measure but sets the width to the screen width less a 15dp margin on each side. onLayout first
 * runs the normal linear layout, then moves every child: the overflow is shared between the gaps,
 * and each child is pulled left by that share for each position before it.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat

import com.luck.picture.lib.tools.ScreenUtils

/**
 * 水平扇形布局
 */
class GalleryViewLayout : LinearLayoutCompat {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        val childCount = childCount
        var childAllWidth = 0 //所有View宽度和
        var space = 0f
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childAt: View = getChildAt(i)
                childAllWidth += childAt.width
            }
        }
        // A positive difference is how far the row overflows; when the children fit, space stays 0
        // and they sit edge to edge.
        val difference: Int = childAllWidth - width
        if (difference > 0) {
            // Example: three 100px children in a 240px view give difference 60 and space 30. The
            // lefts are then 0, 70 and 140, and the last right edge lands exactly on 240.
            space = difference.toFloat() / (childCount - 1)
        }

        //索引系数*(宽度-space)计算横向偏移
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childAt: View = getChildAt(i)
                // Each child's offset uses its own width, so even overlap holds only when all
                // children are the same width; every child is stretched to the full view height.
                childAt.layout(
                    ((childAt.width - space) * i).toInt(),
                    0,
                    (childAt.width + (childAt.width - space) * i).toInt(),
                    height
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val padding: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15f,
            resources.displayMetrics
        )
        // The measure spec is ignored. At density 2 the padding is 30px, so a 1080px screen gives
        // a measured width of 1020px.
        val width: Float = ScreenUtils.getScreenWidth(context) - padding * 2
        setMeasuredDimension(width.toInt(), measuredHeight)
    }
}
