/*
 * Reserves a gap of thickness px after every item except the last, and paints that gap in one
 * color. getItemOffsets makes the room below each item in a vertical list, or to its right in a
 * horizontal one. onDraw fills the same strip under the children. Both use the same last-item
 * test, so the reserved space and the drawn lines always match.
 */
package com.zenlato.app.base.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：在相邻两项之间画一条指定颜色、指定粗细（px）的线
 *
 * @param orientation RecyclerView.VERTICAL 时画横线，HORIZONTAL 时画竖线
 */
class ItemDecorationPowerful(
    private val orientation: Int,
    color: Int,
    private val thickness: Int
) : RecyclerView.ItemDecoration() {

    /**
     * One fill paint, built from the constructor's color, is reused for every line.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter, last is -1, so every position is at or past it and no gap is reserved.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // No line after the last item.
        if (position == RecyclerView.NO_POSITION || position >= last) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // For example, thickness 2 in a vertical list pushes the next item down by 2px, and onDraw
        // paints exactly those 2px.
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, thickness) else outRect.set(0, 0, thickness, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Only attached children are walked, so lines are painted only for items that are laid
        // out.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= last) continue
            if (orientation == RecyclerView.VERTICAL) {
                // The line starts at the child's bottom edge, inside the gap from getItemOffsets.
                // It spans the parent's width between its left and right padding.
                val top = child.bottom.toFloat()
                c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + thickness, paint)
            } else {
                // The horizontal case mirrors this: a strip starts at the child's right edge and
                // runs between the parent's top and bottom padding.
                val left = child.right.toFloat()
                c.drawRect(left, parent.paddingTop.toFloat(), left + thickness, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
