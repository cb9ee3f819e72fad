/*
 * Turns each adapter item into a child view and flows the children left to right, wrapping to a
 * new row when the next child would cross the right padding edge. Every adapter change removes and
 * re-adds all children, with no view reuse. onMeasure and onLayout apply the same wrapping rule
 * and both skip GONE children. onMeasure adds up the row heights and finds the widest row, and
 * onLayout places each child.
 */
package com.zenlato.app.drawable.tagcloud

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Lays its tags out left to right and wraps them onto a new line when a row is full. The tags
 * come from a [BaseAdapter] and are rebuilt whenever the adapter's data changes.
 */
class TagCloudLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Horizontal gap between two tags of a row, in px. */
    var tagSpacing: Int = dp(8)

    /** Vertical gap between two rows, in px. */
    var lineSpacing: Int = dp(6)

    /**
     * Kept so the observer can be unregistered from it when another adapter is set.
     */
    private var adapter: BaseAdapter? = null

    private val observer = object : DataSetObserver() {
        // A change and an invalidation are handled the same way: a full rebuild.
        override fun onChanged() = rebuildTags()
        override fun onInvalidated() = rebuildTags()
    }

    fun setAdapter(adapter: BaseAdapter?) {
        // The observer leaves the old adapter first, so that adapter's later changes no longer
        // rebuild this layout.
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter?.registerDataSetObserver(observer)
        rebuildTags()
    }

    private fun rebuildTags() {
        // Children are removed before the null check, so setAdapter(null) leaves the layout empty.
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.count) {
            // convertView is always null, so each rebuild asks the adapter for brand-new views.
            addView(adapter.getView(i, null, this))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Without a width limit every tag fits on one row.
        val maxRowWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var usedHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // measureChild takes this layout's padding off the spec, so a child is never measured
            // wider than the padded area allows.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            // A row's first tag is always placed, even when it is wider than the row, so an
            // oversized tag gets a row of its own. For example, with maxRowWidth 300, a row at
            // 250, spacing 8 and a 60px tag, 318 > 300 starts a new row.
            if (rowWidth > 0 && rowWidth + tagSpacing + w > maxRowWidth) {
                usedHeight += rowHeight + lineSpacing
                rowWidth = 0
                rowHeight = 0
            }
            // Spacing goes between tags only, never before the first tag of a row.
            rowWidth += if (rowWidth > 0) tagSpacing + w else w
            rowHeight = maxOf(rowHeight, h)
            widest = maxOf(widest, rowWidth)
        }
        // The loop adds a row's height only when it wraps, so the last row's height is added here.
        usedHeight += rowHeight
        // EXACTLY takes the spec's width. AT_MOST takes the widest row plus padding, capped at the
        // spec. UNSPECIFIED takes the widest row plus padding as it is.
        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize else minOf(widest + paddingLeft + paddingRight, if (widthMode == MeasureSpec.AT_MOST) widthSize else Int.MAX_VALUE)
        setMeasuredDimension(width, resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // This is the right limit in the view's own coordinates, where the left edge is 0.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            // x already includes the spacing after the previous tag. This test therefore matches
            // onMeasure's when the laid-out width equals the measured width, and a tag at the
            // start of a row is never wrapped.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight + lineSpacing
                rowHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            // Spacing is added after every tag, including a row's last one. That extra spacing is
            // dropped when the next tag wraps and x returns to the left padding.
            x += w + tagSpacing
            rowHeight = maxOf(rowHeight, h)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    /**
     * Rounds to the nearest px. For example, 6dp at density 2.75 gives 16.5 + 0.5, which becomes
     * 17.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
