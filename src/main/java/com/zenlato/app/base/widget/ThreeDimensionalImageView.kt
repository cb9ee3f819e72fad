/*
 * Shows one square frame at a time from a horizontal strip bitmap, where frames of side equal to
 * the bitmap height sit side by side. Dragging steps through the frames to give a rotating-object
 * effect. onMeasure reads the bitmap set through setImgInfo to derive the frame count and a square
 * view size. onDraw shifts the strip left so that only currentSrcNumber shows. Touch moves step
 * one frame each, and a fast fling keeps stepping on every update of a ValueAnimator.
 */
package com.zenlato.app.base.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

class ThreeDimensionalImageView @JvmOverloads constructor(
    mContext: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(mContext, attributeSet, defStyle) {

    private var intrinsicWidth  =0
    private var intrinsicHeight = 0
    private var imgNumber = 0    //the total number of frames
    private var currentSrcNumber = 1  //the frame number the image is showing
    private var mBitmap: Bitmap? = null
    private var mMatrix: Matrix? = null
    private var velocityTracker: VelocityTracker? = null
    private var startX = 0f
    private var dX = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A missing bitmap gives height 1 and width 0, which keeps the division below from hitting
        // zero and yields 0 frames. The values are read only here, so they follow whichever bitmap
        // was set before the last measure pass.
        intrinsicHeight = if (mBitmap == null) 1 else mBitmap!!.height
        intrinsicWidth = if (mBitmap == null) 0 else mBitmap!!.width
        // The view is a square with the strip's height as its side: a 1200x100 bitmap gives a
        // 100x100 view and 1200 / 100 = 12 frames.
        val widthSize: Int = intrinsicHeight
        val heightSize: Int = intrinsicHeight
        imgNumber = intrinsicWidth / intrinsicHeight
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
    set the Bitmap source.  bitmap should be the picture that contains all the frames.
     */
    fun setImgInfo(bitmap: Bitmap) {
        this.mBitmap = bitmap
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Holds the view's matrix object; onDraw draws nothing until a size change has stored it.
        mMatrix = matrix
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mMatrix?.run {
            reset()
            // Frame n is exposed by shifting the strip left by height * (n - 1): with height 100,
            // frame 3 moves it by -200, so columns 200 to 300 fill the view.
            postTranslate(-(intrinsicHeight * (currentSrcNumber - 1)).toFloat(), 0f)// 平移
            val matrix = mMatrix
            mBitmap?.let {
                canvas!!.drawBitmap(it, matrix, null)
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.run {
            // Velocity units are pixels per second.
            computeCurrentVelocity(1000)
            addMovement(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startX = event.x
            MotionEvent.ACTION_MOVE -> {
                dX = event.x - startX
                // Each MOVE event beyond 10px steps at most one frame, and startX is reset
                // afterwards, so a slow drag steps once for every event that moved over 10px.
                if (dX > 10) {
                    //move right
                    modifySrcR()
                }
                if (dX < -10) {
                    //move left
                    modifySrcL()
                }
                startX = event.x
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.run {
                    val velocity = xVelocity.toInt()
                    // The animated value goes unused; the animator only times the updates. A
                    // velocity of 6000 px/s runs it for 600ms, stepping right on each update
                    // because the speed is above 5000. Flings of 5000 px/s or less in either
                    // direction add no steps.
                    ValueAnimator.ofInt(0, velocity / 20).apply {
                        duration = (abs(velocity / 10)).toLong()
                        start()
                        addUpdateListener {
                            it.animatedValue as Int
                            // keep stepping frames on each update while the fling was fast enough
                            if (velocity > 5000) {
                                modifySrcR()
                            }
                            if (velocity < -5000) {
                                modifySrcL()
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    private fun modifySrcL() {
        // Wraps from the first frame around to the last when decrementing.
        if (currentSrcNumber <= 1) currentSrcNumber = imgNumber + 1
        // With 12 frames, decrementing from frame 1 sets 13 and then 12.
        currentSrcNumber -= 1
        postInvalidate()
    }

    private fun modifySrcR() {
        // Wraps from the last frame back to the start when incrementing.
        if (currentSrcNumber >= imgNumber) currentSrcNumber = 0
        // With 12 frames, incrementing from frame 12 resets to 0 and then gives 1.
        currentSrcNumber += 1
        postInvalidate()
    }


}
