/*
 * A horizontal container that the user drags sideways, with fling and snap after release, and a
 * scroll range held between 0 and one screen width. onInterceptTouchEvent records where the finger
 * went down and takes over the gesture once it has moved past the touch slop. onTouchEvent then
 * scrolls by each finger delta and feeds a velocity tracker. On release it either flings or snaps
 * with a Scroller, and computeScroll steps that animation frame by frame through scrollTo, which
 * clamps the position. mLastDownX is shared by both touch methods as the last known x.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller

import androidx.appcompat.widget.LinearLayoutCompat

import kotlin.math.abs

class HorizontalPagerView : LinearLayoutCompat {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // 上一次X坐标
    private var mLastDownX = 0f
    /**
     * Touch slop and minimum fling velocity come from this object, already scaled for the screen
     * density.
     */
    private val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)

    // 触发事件的最小距离
    private val minScrollDistance = viewConfiguration.scaledTouchSlop

    // 最小的惯性滑动速率
    private val mMinimumFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity

    // 速度追踪器
    private val mVelocityTracker = VelocityTracker.obtain()
    /**
     * Only fling and startScroll in onTouchEvent start this Scroller; computeScroll is what turns
     * its running offset into real scrolling.
     */
    private val scroller: Scroller =
        Scroller(getContext())

    // 获取手机的宽度
    private val mScreenWidth: Int = resources.displayMetrics.widthPixels

    /**
     * Children keep receiving events until the finger moves farther than the slop. After that,
     * returning true sends the rest of the gesture to onTouchEvent, and mLastDownX from the down
     * event becomes the base for the first scrollBy.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastDownX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                //当手指滑动的距离大于定义的值时 拦截事件并禁止父控件拦截
                val moveX = ev.x

                if (abs(mLastDownX - moveX) > minScrollDistance) {
                    // This stops an enclosing scrolling parent from taking the horizontal drag
                    // once this view has claimed it.
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(ev)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes into the tracker, so the velocity read on release reflects the whole
        // gesture.
        mVelocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                //滑动的距离改变
                val moveX = event.x
                // Moving the finger left gives a positive delta and scrolls the content right. For
                // example, a last x of 300 and a new x of 280 gives scrollBy(20). scrollBy goes
                // through the clamped scrollTo below.
                scrollBy((mLastDownX - moveX).toInt(), 0)
                mLastDownX = moveX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The 1000 unit makes xVelocity come out in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000)

                // 手指离开屏幕后view初始的速度
                val initialVelocity = mVelocityTracker.xVelocity

                // 右滑的速度大于最小速度
                if (abs(initialVelocity) > mMinimumFlingVelocity) {
                    // 如果是向右滑动并且已滑动的距离大于移动
                    if (initialVelocity > 0 && abs(scrollX) > minScrollDistance) {
                        // Velocity is negated because a rightward finger swipe (positive velocity)
                        // must lower scrollX. The fling's x bounds are 0 and mScreenWidth, which
                        // match the clamp in scrollTo.
                        scroller.fling(
                            scrollX,
                            0,
                            (-initialVelocity).toInt(),
                            0,
                            0,
                            mScreenWidth,
                            0,
                            0
                        )
                        // invalidate schedules a redraw, and that redraw calls computeScroll to
                        // advance the fling.
                        invalidate()
                    }

                    // 左区滑动并且已滑动的距离大于移动
                    if (initialVelocity < 0 && abs(scrollX) > minScrollDistance) {
                        scroller.fling(
                            scrollX,
                            0,
                            (-initialVelocity).toInt(),
                            0,
                            0,
                            mScreenWidth,
                            0,
                            0
                        )
                        invalidate()
                    }
                } else { // 右滑的速度小于最小速度时,scrollX < 0表示右滑
                    // 像右滑动
                    if (scrollX > 0) {
                        ////判断滚动的距离是否超过了屏幕的一半
                        if (scrollX >= mScreenWidth / 2) {
                            // Snap: on a 1080px screen, a scrollX of 600 is at least 540, so it
                            // scrolls 480 more to reach 1080. A scrollX of 300 would instead
                            // return to 0.
                            scroller.startScroll(scrollX, 0, mScreenWidth - scrollX, 0)
                            invalidate()
                        } else { //没有超过则缩回去
                            scroller.startScroll(scrollX, 0, -scrollX, 0)
                            invalidate()
                        }
                    }
                    // 左区滑动
                    if (scrollX < 0) {
                        if (scrollX < -mScreenWidth / 2) {
                            scroller.startScroll(scrollX, 0, -scrollX, 0)
                            invalidate()
                        } else {
                            scroller.startScroll(scrollX, 0, scrollX, 0)
                            invalidate()
                        }
                    }
                }

                // Reset so the next gesture does not reuse a stale x; ACTION_DOWN in
                // onInterceptTouchEvent sets it again.
                mLastDownX = 0f
            }
        }
        // The result comes from the base class, but the down event is always consumed so later
        // events keep arriving.
        return super.onTouchEvent(event) || event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Every scroll, whether from drag, scrollBy or Scroller, ends up here. For example, x = -40
     * becomes 0, and x = 1200 on a 1080px screen becomes 1080.
     */
    override fun scrollTo(x: Int, y: Int) {
        var x = x
        if (x < 0) {
            x = 0
        }
        if (x > mScreenWidth) {
            x = mScreenWidth
        }
        super.scrollTo(x, y)
    }

    override fun computeScroll() {
        super.computeScroll()
        // computeScrollOffset stays true while a fling or startScroll is running. Each frame
        // applies the current position and asks for another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childCount = childCount
        var childAllWidth = 0
        var maxChildHeight = 0
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childAt: View = getChildAt(i)
                val childWidth: Int = childAt.measuredWidth
                childAllWidth += childWidth
                maxChildHeight = Math.max(childAt.measuredHeight, maxChildHeight)
            }
        }
        // The width is never less than the screen width, so a short row still spans it. For
        // example, children 400 and 500 wide on a 1080px screen measure 1080. The height is taken
        // from the tallest child.
        setMeasuredDimension(Math.max(childAllWidth, mScreenWidth), maxChildHeight)
    }

    /**
     * No layout beyond what the base class does.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }
}
