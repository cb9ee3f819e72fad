/*
 * An ImageView that clips its content to a rounded rectangle. The radius is either one value for
 * all corners or a separate value per corner, read from XML attributes. The constructor reads the
 * attributes once, and each onDraw rebuilds the clip path at the current size before the image is
 * drawn.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.android.common.lib.R

class CornerImageView : AppCompatImageView {
    private val path = Path()
    private val rectF = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView)
        corner = mTypeArray.getDimensionPixelSize(R.styleable.CornerImageView_custom_corner, 0).toFloat()
        // A non-zero custom_corner takes priority, and the four per-corner attributes are not read
        // at all. They stay 0 until onDraw copies the single radius into them.
        if (corner == 0F) {
            mTopLeftCorner = mTypeArray.getDimensionPixelSize(R.styleable.CornerImageView_custom_top_left_corner, 0).toFloat()
            mTopRightCorner = mTypeArray.getDimensionPixelSize(R.styleable.CornerImageView_custom_top_right_corner, 0).toFloat()
            mBottomLeftCorner = mTypeArray.getDimensionPixelSize(R.styleable.CornerImageView_custom_bottom_left_corner, 0).toFloat()
            mBottomRightCorner = mTypeArray.getDimensionPixelSize(R.styleable.CornerImageView_custom_bottom_right_corner, 0).toFloat()
        }
        mTypeArray.recycle()
    }

    /**
     * These initializers run before the secondary constructor's body, so the values it reads from
     * XML are not reset to 0 afterwards.
     */
    private var corner: Float = 0F

    private var mTopLeftCorner: Float = 0F
    private var mTopRightCorner: Float = 0F
    private var mBottomLeftCorner: Float = 0F
    private var mBottomRightCorner: Float = 0F

    override fun onDraw(canvas: Canvas?) {
        // The rectangle is rebuilt from the current width and height on every draw, so the clip
        // follows any resize.
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        if (corner > 0) {
            mTopLeftCorner = corner
            mTopRightCorner = corner
            mBottomLeftCorner = corner
            mBottomRightCorner = corner
        }
        path.reset()
        // Radii are given as x,y pairs going clockwise from the top left: top left, top right,
        // bottom right, bottom left. For example, corner 12 gives eight 12s.
        path.addRoundRect(
            rectF,
            floatArrayOf(
                mTopLeftCorner, mTopLeftCorner, mTopRightCorner,
                mTopRightCorner, mBottomRightCorner, mBottomRightCorner,
                mBottomLeftCorner, mBottomLeftCorner
            ),
            Path.Direction.CW
        )
        // Clipping before super.onDraw keeps the image inside the rounded shape. The view
        // background is drawn before onDraw, so it is not clipped.
        canvas?.clipPath(path)
        super.onDraw(canvas)
    }
}
