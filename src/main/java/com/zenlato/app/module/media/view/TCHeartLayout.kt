package com.zenlato.app.module.media.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.prinoza.hhw.android.R
import kotlin.random.Random

/**
 * Floating hearts of a live room: each like adds a heart at the bottom that rises and fades out,
 * then is removed.
 */
class TCHeartLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun addFavor() {
        // Views are only added on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) addHeart() else mainHandler.post { addHeart() }
    }

    /** Adds [size] hearts at once (a like count broadcast by another viewer). */
    fun addFavor(size: Int) {
        // A negative size adds nothing, and more than MAX_AT_ONCE adds MAX_AT_ONCE, so a large
        // broadcast count cannot flood the view.
        repeat(size.coerceIn(0, MAX_AT_ONCE)) { addFavor() }
    }

    private fun addHeart() {
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, resources.displayMetrics).toInt()
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.live_heart)
        addView(heart, LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // Hearts rise from the bottom to the top edge. Before layout the height is 0, so they
        // still rise one heart size. For example, height 600 px with a size of 84 px rises 516 px.
        val rise = (height - size).coerceAtLeast(size).toFloat()
        // Sideways drift is random within plus or minus one heart size. The heart removes itself
        // at the end so views do not pile up.
        heart.animate()
            .translationY(-rise)
            .translationX((Random.nextFloat() - 0.5f) * size * 2)
            .alpha(0f)
            .setDuration(DURATION)
            .withEndAction { removeView(heart) }
            .start()
    }

    companion object {
        private const val DURATION = 2000L
        private const val MAX_AT_ONCE = 20
    }
}
