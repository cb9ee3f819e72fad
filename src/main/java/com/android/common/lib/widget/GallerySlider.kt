/*
 * A view that draws an optional placeholder bitmap scaled to its own size, with a rectangular
 * stroke border drawn over it. The border is a ShapeDrawable over a PathShape, both created on the
 * first draw and reused afterwards. setPlaceHolder needs the view to be laid out already, because
 * it scales the bitmap to the current width and height.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class GallerySlider(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    private val mBorderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    var shapeDrawable: ShapeDrawable? = null
    var pathShape: PathShape? = null
    /**
     * Converts a 4dp stroke width to pixels at the current density.
     */
    private var mStrokeWidth: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        resources.displayMetrics
    )

    private val mBmpPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPlaceHolder: Bitmap? = null

    init {
        mBorderPaint.color = Color.parseColor("#FF2CCABF")
        mBorderPaint.strokeWidth = 1f
        mBorderPaint.style = Paint.Style.STROKE
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bitmap is drawn first so that the border is painted on top of it.
        if (mPlaceHolder != null) {
            canvas.drawBitmap(mPlaceHolder!!, 0f, 0f, mBmpPaint)
        }

        // The path traces the view's outline clockwise from the top-left corner, at the size the
        // view has during this draw.
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, height.toFloat())
        path.close()
        // The shape and the drawable are created only on the first draw, and that draw's width and
        // height become the PathShape's reference size.
        if (pathShape == null) {
            pathShape = PathShape(path, width.toFloat(), height.toFloat())
        }
        if (shapeDrawable == null) {
            shapeDrawable = ShapeDrawable(pathShape)
            (shapeDrawable as ShapeDrawable).paint?.apply {
                color = Color.parseColor("#FF2CCABF")
                style = Paint.Style.STROKE
                strokeWidth = mStrokeWidth
                // An alpha of 255 makes the stroke fully opaque.
                alpha = 255
            }
        }
        // The bounds follow the current size on every draw.
        shapeDrawable?.setBounds(0, 0, width, height)
        shapeDrawable?.draw(canvas)
    }

    /**
     * A null argument is ignored and the current placeholder stays in place. The bitmap is scaled
     * to the present width and height, so this needs a laid-out view, because createScaledBitmap
     * throws when either size is zero.
     */
    fun setPlaceHolder(placeHolder: Bitmap?) {
        placeHolder?.let {
            mPlaceHolder = Bitmap.createScaledBitmap(placeHolder, width, height, true)
            invalidate()
        }
    }
}
