/*
 * Lays its children out in one horizontal row and lets the user drag any visible child sideways,
 * moving its siblings with it so the row stays joined edge to edge. Touch events go straight into
 * a ViewDragHelper. Its callback captures the touched child, clamps its left edge using the widths
 * of the siblings before and after it, and re-lays those siblings on every move. On release the
 * callback picks a resting left for each child from the released child's offset and half-widths,
 * and hands them to smoothSlideViewTo. computeScroll then steps the settle on each frame.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import java.util.logging.Logger
import kotlin.math.max

/**
 * The casts in onMeasure and onLayout require every child's layoutParams to be
 * FrameLayout.LayoutParams; any other type throws ClassCastException.
 */
class ScrollerLayout : FrameLayout {

    constructor(context: Context) : this(context, null)

    /**
     * Chains to the three-argument constructor with default style attribute 0, so all construction
     * paths end in the same super call and init block.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )


    /**
     * Used only by onMeasure, which logs each visible child's declared width and height on every
     * measure pass.
     */
    val logger = Logger.getLogger(ScrollerLayout::class.java.simpleName)

    val scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Assigned once in the init block before any touch or draw can reach it; the callback and
     * computeScroll both read it.
     */
    lateinit var dragHelper: ViewDragHelper

    init {
        // Created with the default sensitivity; this helper owns drag tracking and settling for
        // the whole layout.
        dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {

            // Accepts the touched view only if it is a direct child that is not GONE, so hidden
            // children can never be dragged.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                val count = childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        val childView = getChildAt(i)
                        if (childView.visibility != View.GONE) {
                            if (childView == child) {
                                return true;
                            }
                        }
                    }
                }
                return false
            }

            // Limits the dragged child's left to the range from minus the total width of later
            // siblings up to the total width of earlier siblings. With widths 100, 200, 150 and
            // child 1 dragged: left 130 becomes 100, left -200 becomes -150, and left -50 is kept.
            // A view not found among the children keeps its requested left.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                val count = childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        if (getChildAt(i) == child) {
                            var minLeft = 0
                            if (i > 0) {
                                for (j in 0 until i) {
                                    minLeft += getChildAt(j).width
                                }
                            }
                            var maxRight = 0
                            if (i + 1 < count) {
                                for (j in i + 1 until count) {
                                    maxRight += getChildAt(j).width
                                }
                            }
                            if (left > minLeft) {
                                return minLeft
                            } else if (left + maxRight < 0) {
                                return -maxRight
                            }
                            break
                        }
                    }
                }
                return left
            }

            // Sums the widths of all children, including GONE ones. ViewDragHelper starts a
            // horizontal drag past touch slop only when this range is positive.
            override fun getViewHorizontalDragRange(child: View): Int {
                var index = 0
                val count = childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        index += getChildAt(i).width
                    }
                }
                return index
            }

            override fun onViewPositionChanged(
                child: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
            ) {
                // Runs after the helper has offset the dragged child, and keeps every sibling
                // glued to it.
                super.onViewPositionChanged(child, left, top, dx, dy)

                val count = childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        if (getChildAt(i) == child) {
                            // Pins the dragged child to top 0 and the full layout height at the
                            // new left.
                            child.layout(left, 0, left + child.width, height)
                            // 从左向右移动至此view
                            var preLeft = left
                            // Walks leftward from the dragged child and subtracts each width, so
                            // each earlier child ends where the next one begins. With left -40 and
                            // a preceding child 100 wide, that child spans -140 to -40.
                            for (j in i - 1 downTo 0) {
                                val childView = getChildAt(j)
                                preLeft -= childView.width
                                childView.layout(
                                    preLeft,
                                    top,
                                    preLeft + childView.width,
                                    height
                                )
                            }
                            // 从右向左移动至此view
                            preLeft = left + child.width
                            // Walks rightward, starting at the dragged child's right edge and
                            // adding each width.
                            for (j in i + 1 until count) {
                                val childView = getChildAt(j)
                                childView.layout(
                                    preLeft,
                                    0,
                                    preLeft + childView.width,
                                    height
                                )
                                preLeft += childView.width
                            }
                            break
                        }
                    }
                }

            }

            // Always returns 0, so a captured child never moves vertically.
            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                return 0
            }

            // A zero range means vertical motion alone never starts a drag.
            override fun getViewVerticalDragRange(child: View): Int {
                return 0
            }

            // Chooses one of three resting states from the released child's left edge. Each branch
            // computes a target left for every child, keeps them contiguous, and passes each
            // target to smoothSlideViewTo.
            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                var index: Int
                //停留位置
                val count = childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        if (releasedChild == getChildAt(i)) {
                            // 当前view在滑动结束的偏移位置
                            if (releasedChild.left > 0) {        // 1.item总体向右活动
                                val preRightChildView = getChildAt(i - 1)
                                // 决定是否滚动至前一个view的点
                                if (releasedChild.left - preRightChildView.width / 2 > 0) {
                                    dragHelper.smoothSlideViewTo(
                                        releasedChild,
                                        preRightChildView.width,
                                        0
                                    )
                                    // Starting at minus the previous width means the first
                                    // iteration gives the previous child a target of 0. Each
                                    // earlier child then targets a further width to the left.
                                    index = -preRightChildView.width
                                    for (j in i - 1 downTo 0) {
                                        val childView = getChildAt(j)
                                        index += childView.width
                                        dragHelper.smoothSlideViewTo(childView, -index, 0)
                                    }

                                    index = preRightChildView.width + releasedChild.width
                                    for (j in i + 1 until count) {
                                        val childView = getChildAt(j)
                                        dragHelper.smoothSlideViewTo(childView, index, 0)
                                        index += childView.width
                                    }
                                } else {
                                    // The child did not pass the halfway point, so every child
                                    // goes back to its original place, with the released child at
                                    // 0.
                                    dragHelper.smoothSlideViewTo(releasedChild, 0, 0)
                                    index = 0
                                    for (j in i - 1 downTo 0) {
                                        val childView = getChildAt(j)
                                        index -= childView.width
                                        dragHelper.smoothSlideViewTo(childView, index, 0)
                                    }
                                    index = releasedChild.width
                                    for (j in i + 1 until count) {
                                        val childView = getChildAt(j)
                                        dragHelper.smoothSlideViewTo(childView, index, 0)
                                        index += childView.width
                                    }
                                }
                            } else if (releasedChild.left + releasedChild.width / 2 < 0) {    // 2.item总体整体向左滑动
                                // The child moved more than half its own width to the left. With
                                // width 300 and left -160, -160 + 150 < 0, so the child targets
                                // -300 and the next child targets 0.
                                dragHelper.smoothSlideViewTo(
                                    releasedChild,
                                    -releasedChild.width,
                                    0
                                )
                                index = releasedChild.width
                                for (j in i - 1 downTo 0) {
                                    index += getChildAt(j).width
                                    dragHelper.smoothSlideViewTo(getChildAt(j), -index, 0)
                                }

                                index = 0
                                for (j in i + 1 until count) {
                                    val childView = getChildAt(j)
                                    dragHelper.smoothSlideViewTo(childView, index, 0)
                                    index += childView.width
                                }
                            } else {
                                // Within half a width on either side, the row returns to the
                                // released child at 0.
                                dragHelper.smoothSlideViewTo(releasedChild, 0, 0)
                                index = 0
                                for (j in i - 1 downTo 0) {
                                    index += getChildAt(j).width
                                    dragHelper.smoothSlideViewTo(getChildAt(j), -index, 0)
                                }

                                index = releasedChild.width
                                for (j in i + 1 until count) {
                                    dragHelper.smoothSlideViewTo(getChildAt(j), index, 0)
                                    index += getChildAt(j).width
                                }
                            }
                            // Schedules a frame so that computeScroll runs and continueSettling
                            // can advance the slide.
                            ViewCompat.postInvalidateOnAnimation(this@ScrollerLayout)
                            break
                        }
                    }
                }
            }

        })
    }

    /**
     * Every event goes to the helper. Returning true claims the gesture, so later MOVE and UP
     * events keep arriving here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures the children first, so their measuredWidth and measuredHeight are valid below.
        // The size set here is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var measuredW = 0
        var measuredH = 0
        val count = childCount
        if (count > 0) {
            val visibleCount = count
            for (i in 0 until visibleCount) {
                val childView = getChildAt(i)
                if (childView.visibility != View.GONE) {
                    val params = childView.layoutParams as LayoutParams
                    logger.info("params: width: ${params.width},height: ${params.height}")
                    // Adds each visible child's measured width plus its horizontal margins. The
                    // height is the tallest child plus its vertical margins.
                    measuredW += childView.measuredWidth + params.leftMargin + params.rightMargin
                    measuredH = max(
                        measuredH,
                        childView.measuredHeight + params.topMargin + params.bottomMargin
                    )
                }
            }
        }
        // Divides the summed width by the total child count, GONE children included. Two children
        // of 300 and 100 with no margins give a width of 200. No children gives 0 by 0.
        setMeasuredDimension(if (count > 0) measuredW / count else 0, measuredH)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Lets the FrameLayout place the children first, so each child has a width before the row
        // positions are computed.
        super.onLayout(changed, left, top, right, bottom)

        val count = childCount
        var childLeft = 0
        if (count > 0) {
            for (i in 0 until count) {
                val childView = getChildAt(i)
                if (childView.visibility != View.GONE) {
                    val params = childView.layoutParams as LayoutParams
                    // Places each visible child after the previous one, offset by its left margin,
                    // from top 0 to the layout's height.
                    childView.layout(
                        params.leftMargin + childLeft,
                        0,
                        params.leftMargin + childLeft + childView.width,
                        height
                    )
                    // Moves forward by the width plus both margins, so the next child's left
                    // margin is added to this child's right margin.
                    childLeft += childView.width + params.leftMargin + params.rightMargin
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun computeScroll() {
        super.computeScroll()
        // continueSettling(true) moves the settling view one step and returns true while it is
        // still moving. Posting another frame keeps the animation going until it returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this@ScrollerLayout)
        }
    }
}
