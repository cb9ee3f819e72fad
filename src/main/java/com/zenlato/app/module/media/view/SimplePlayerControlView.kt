/*
 * A touch overlay that toggles playback on a confirmed single tap. Every touch goes to the gesture
 * detector, and each confirmed tap flips the pause icon and tells the registered callback to pause
 * or resume. The icon's visibility is the only play state kept here, so the owner should call
 * setPauseViewVisibility when playback changes elsewhere. The lateinit fields are set in initial,
 * which the constructors reach through the three-argument one, before touches or
 * setPauseViewVisibility can use them.
 */
package com.zenlato.app.module.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.prinoza.hhw.android.R

class SimplePlayerControlView : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initial(context)
    }


    private lateinit var ivPauseVideo: ImageView
    private lateinit var mGestureDetector: GestureDetector


    /**
     * Null until setOnSingleTabCallback runs; taps before then still toggle the icon but notify
     * nobody.
     */
    private var onSingleTabConfirmed: OnSingleTabCallback? = null


    fun initial(context: Context) {

        inflate(context, R.layout.layout_simple_control_view, this)

        ivPauseVideo = findViewById(R.id.ivPauseVideo)

        mGestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {

                    // A visible icon means paused, so this tap resumes. The icon is hidden before
                    // resume is called and shown after pause is called.
                    if (ivPauseVideo.visibility == View.VISIBLE) {
                        ivPauseVideo.visibility = View.GONE

                        onSingleTabConfirmed?.resume()

                    } else {
                        onSingleTabConfirmed?.pause()
                        ivPauseVideo.visibility = View.VISIBLE
                    }


                    return true
                }

                // Returning true from onDown keeps the detector tracking the gesture, which it
                // needs in order to report onSingleTapConfirmed later.
                override fun onDown(e: MotionEvent?): Boolean {
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return super.onFling(e1, e2, velocityX, velocityY)
                }


                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {

                    return super.onScroll(e1, e2, distanceX, distanceY)

                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    return true
                }
            })

        mGestureDetector.setIsLongpressEnabled(true)

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        mGestureDetector.onTouchEvent(event)

        // Every event is consumed so this view receives the rest of each gesture; touches
        // therefore never reach views behind it.
        return true
    }

    interface OnSingleTabCallback {
        fun resume()
        fun pause()
    }

    fun setOnSingleTabCallback(onSingleTabConfirmed: OnSingleTabCallback) {
        this.onSingleTabConfirmed = onSingleTabConfirmed
    }

    fun setPauseViewVisibility(visible: Boolean) {
        ivPauseVideo.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
