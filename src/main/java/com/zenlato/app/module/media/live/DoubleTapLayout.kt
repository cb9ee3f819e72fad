/*
 * Passes every touch bound for this layout through a GestureDetector before normal dispatch, so a
 * double tap anywhere fires the callback while children still handle their own touches; the layout
 * also consumes touches no child takes, so each gesture keeps arriving here.
 */
package com.zenlato.app.module.media.live

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A layer over the live video that reports double taps anywhere on it; its children still get
 * their own touches.
 */
class DoubleTapLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnDoubleTapCallback {
        fun onDoubleTap()
    }

    private var callback: OnDoubleTapCallback? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown keeps the detector following the gesture through to the
        // second tap.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            callback?.onDoubleTap()
            return true
        }
    })

    fun setOnDoubleTapCallback(callback: OnDoubleTapCallback?) {
        this.callback = callback
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees each event before the children do, so a double tap on a clickable
        // child still counts.
        detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Consuming every touch that reaches the layout itself keeps the rest of the gesture here,
     * instead of letting it fall through to views beneath.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
