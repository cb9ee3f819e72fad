/*
 * Draws a vertical progress track in the left margin of a grade list. Each item gets a gem bitmap
 * with line segments above and below it. The gem and segments are chosen by comparing that item's
 * grade with grade. The constructor finds last, and onDraw gives the item holding it the larger
 * active gem. getItemOffsets reserves the margin the track occupies.
 */
package com.zenlato.app.module.media.live.decoration

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.util.TypedValue.applyDimension
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R

/**
 * 等级列表宝石与连线绘制
 */
class RuleDecoration(val context: Context, val grade: Int, val gradeList: List<Int>) :
    RecyclerView.ItemDecoration() {

    private val mBmpPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mStrokeWidth: Float = applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        2f,
        context.resources.displayMetrics
    )
    /**
     * Only strokeWidth carries over between draws; the colour is reassigned before each child's
     * lines.
     */
    private val mLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = mStrokeWidth
        style = Paint.Style.FILL
    }

    /**
     * Sizes for the active gem, a 27dp square starting 36dp from the left. The line above it stops
     * 13dp below its top, and the line below it starts 20.5dp below its top.
     */
    private val dp27 = applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        27f,
        context.resources.displayMetrics
    )
    private val dp36 = applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        36f,
        context.resources.displayMetrics
    )
    private val dp20 = applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        20.5f,
        context.resources.displayMetrics
    )
    private val dp13 = applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        13f,
        context.resources.displayMetrics
    )

    //列表中最后一个不超过当前等级的档位
    private val last: Int?

    init {

        // Walks gradeList from the end and keeps the first value not above grade. For [1, 5, 10,
        // 20] and grade 12 this gives 10. It stays null for an empty list or when every value
        // exceeds grade.
        var lastGrade: Int? = null
        gradeList.listIterator(gradeList.size).run {
            while (hasPrevious()) {
                val temp = previous()
                if (temp <= grade) {
                    lastGrade = temp
                    break
                }
            }
        }
        last = lastGrade

    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // The 82dp inset keeps item content clear of the gems, which are drawn 36dp to 63dp from
        // the list's left edge.
        outRect.left = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            82f,
            context.resources.displayMetrics
        ).toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        var i = 0
        val gradeCount = gradeList.size
        val past = BitmapFactory.decodeResource(context.resources, R.drawable.baoshi_past)
        val will = BitmapFactory.decodeResource(context.resources, R.drawable.baoshi_will)
        val active = BitmapFactory.decodeResource(context.resources, R.drawable.baoshi_active)
        val dp43 = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            43f,
            context.resources.displayMetrics
        )
        val dp14 = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            context.resources.displayMetrics
        )
        val dp14_s = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            context.resources.displayMetrics
        )
        //绘制宝石
        val x= dp43 + dp14 / 2f
        // x is the small gem's horizontal centre, 43dp plus 7dp, and every line is drawn there.
        // rect is reused and rewritten before each bitmap.
        val rect= RectF()

        // Each attached child is paired with the grade at its adapter position. Slots with no
        // child are skipped.
        do {
            // Child indices run from 0 to gradeCount. getChildAt returns null past the attached
            // children, and such slots are skipped.
            val child = parent.getChildAt(i++)
            val pos = if (child != null) parent.getChildAdapterPosition(child) else RecyclerView.NO_POSITION
            if (child != null && pos != RecyclerView.NO_POSITION) {
                rect.apply {
                    left = dp43
                    right = dp43 + dp14
                    top = child.top.toFloat() + child.paddingTop
                    bottom = child.top + dp14_s + child.paddingTop
                }
                // pos is used directly as an index, so the adapter's items must line up one-to-one
                // with gradeList.
                val rankGrade = gradeList[pos]
                // A grade of 0 or less leaves every gem unreached. Position 0 gets no line above
                // it, so the track starts at the first gem.
                if (grade <= 0 || rankGrade > grade) {
                    //画未获取的宝石
                    val rgb = Color.rgb(101, 111, 109)
                    mLinePaint.color = rgb
                    c.drawBitmap(will, null, rect, mBmpPaint)
                    if (pos > 0) {
                        c.drawLine(x, child.top.toFloat(), x, child.top + child.paddingTop.toFloat(), mLinePaint)
                    }
                    c.drawLine(x, child.top + child.paddingTop + dp14_s, x, child.bottom.toFloat(), mLinePaint)
                } else {
                    // Integer division means every position after 0 shares one colour. For
                    // example, 10 grades give rgb(118, 255, 219), and above 100 grades that colour
                    // equals position 0's.
                    val rgb = if (pos == 0) {
                        Color.rgb(124, 255, 229)
                    } else {
                        Color.rgb(124 - 66 / gradeCount, 255, 229 - 100 / gradeCount)
                    }
                    mLinePaint.color = rgb
                    // Duplicate values equal to last all take the active branch. With the example
                    // above, 1 and 5 get the past gem, 10 gets the active gem, and 20 is
                    // unreached.
                    if (last == null || rankGrade != last) {
                        //画已获取的宝石
                        c.drawBitmap(past, null, rect, mBmpPaint)
                        if (pos > 0) {
                            c.drawLine(x, child.top.toFloat(), x, child.top + child.paddingTop.toFloat(), mLinePaint)
                        }
                        c.drawLine(x, child.top + child.paddingTop.toFloat() + dp14, x, child.bottom.toFloat(), mLinePaint)
                    } else {
                        //画激活宝石
                        rect.apply {
                            left = dp36
                            right = dp36 + dp27
                            top = child.top.toFloat() + child.paddingTop
                            bottom = top + dp27
                        }
                        c.drawBitmap(active, null, rect, mBmpPaint)
                        if (pos > 0) {
                            c.drawLine(x, child.top.toFloat(), x, child.top + child.paddingTop.toFloat() + dp13, mLinePaint)
                        }
                        // The segment below the active gem takes the unreached colour.
                        val rgb2 = Color.rgb(101, 111, 109)
                        mLinePaint.color = rgb2
                        c.drawLine(x, child.top + child.paddingTop.toFloat() + dp20, x, child.bottom.toFloat(), mLinePaint)
                    }
                }
            }
        } while (i <= gradeCount)
    }
}
