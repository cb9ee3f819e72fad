/*
 * A FrameLayout that uses ViewDragHelper to let the user drag GallerySlider children left and
 * right within its width. When a slider is dropped, the layout reports its position as a fraction
 * of the travel range. Touch events go straight to the helper, whose callback clamps positions,
 * keeps the slider at the top and, on release, passes the ratio to the registered
 * OnRangeChangedCallback. The layout's measured width is the screen width minus 15dp on each side.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.customview.widget.ViewDragHelper

import com.luck.picture.lib.tools.ScreenUtils

class GallerySliderLayout(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private val mViewDragHelper =
        ViewDragHelper.create(
            this,
            object : ViewDragHelper.Callback() {
                // Only GallerySlider children can be captured, so other children cannot be
                // dragged.
                override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                    return child is GallerySlider
                }

                override fun clampViewPositionHorizontal(
                    child: View,
                    left: Int,
                    dx: Int
                ): Int {
                    // Keeps the slider's left edge between 0 and width - child.width. For example,
                    // with a width of 300 and a 60px slider, -20 becomes 0 and 260 becomes 240.
                    // Vertical clamping is left at the Callback default, which returns 0.
                    return when {
                        left < 0 -> {
                            0
                        }

                        left > width - child.width -> {
                            width - child.width
                        }

                        else -> {
                            left
                        }
                    }
                }

                override fun onViewPositionChanged(
                    changedView: View,
                    left: Int,
                    top: Int,
                    dx: Int,
                    dy: Int
                ) {
                    super.onViewPositionChanged(changedView, left, top, dx, dy)
                    // Lays the child out again at the new left with top 0 and its own height, so
                    // it stays at the top of the layout.
                    changedView.layout(left, 0, left + changedView.width, changedView.height)
                }

                override fun onViewReleased(
                    releasedChild: View,
                    xvel: Float,
                    yvel: Float
                ) {
                    super.onViewReleased(releasedChild, xvel, yvel)
                    // The ratio is left divided by the travel range. For example, width 300, a
                    // 60px slider and left 120 give 120 / 240 = 0.5. A slider as wide as the
                    // layout gives 0 / 0, which is NaN in float maths.
                    val range = width - releasedChild.width
                    val ratio = (releasedChild.left.toFloat()) / range
                    mOnRangeChangedCallback?.onRangedChanged(releasedChild, ratio)
                }

                override fun onViewDragStateChanged(state: Int) {
                    super.onViewDragStateChanged(state)
                }

                override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                    super.onViewCaptured(capturedChild, activePointerId)
                }

                // A positive range tells ViewDragHelper that the child can move horizontally.
                override fun getViewHorizontalDragRange(child: View): Int {
                    return width - child.width
                }
            }
        )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Returning true keeps the rest of the gesture coming to this view, so the helper receives the
     * move and up events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mViewDragHelper.processTouchEvent(event)
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a 1080px-wide screen at density 3 gives 1080 - 90 = 990px. The height
        // measured by super is kept.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15f,
            resources.displayMetrics
        )
        setMeasuredDimension(
            (ScreenUtils.getScreenWidth(context) - (margin * 2f)).toInt(),
            measuredHeight
        )
    }

    /**
     * Stays null until it is set, and the release handler then skips the call.
     */
    private var mOnRangeChangedCallback: OnRangeChangedCallback? = null
    fun setOnRangeChangedCallback(callback: OnRangeChangedCallback) {
        mOnRangeChangedCallback = callback
    }

    interface OnRangeChangedCallback {
        fun onRangedChanged(child: View, ratio: Float)
    }
}
