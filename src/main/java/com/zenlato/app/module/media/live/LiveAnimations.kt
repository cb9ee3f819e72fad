package com.zenlato.app.module.media.live

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.orhanobut.logger.Logger
import com.zenlato.app.R
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.module.media.live.gift.GiftModel
import java.net.URL

/** Whether a gift icon names an SVGA animation (an ".svga" file, query string ignored). */
fun String?.isSvgaUrl(): Boolean =
    this != null && substringBefore('?').endsWith(".svga", ignoreCase = true)

/** Logs an error of the live screens. */
fun logError(throwable: Throwable) {
    Logger.e(throwable, throwable.message ?: throwable.javaClass.name)
}

/**
 * Plays the head gift of the SVGA queue: the animation view slides in (from the right when [rtl],
 * else from the left), plays the gift's SVGA once, then slides out; the gift then leaves the queue
 * and the next one, if any, is started. mainHeight, when above zero, lifts the view by that many
 * pixels from its place.
 */
fun playSLIDEAnimation(activity: AbstractLiveActivity, item: GiftModel, rtl: Boolean, mainHeight: Int) {
    val view = activity.mSVGAImageView
    // The tag marks the view busy from before decoding starts; next() always clears it, on success
    // and on failure alike.
    view.setTag(R.id.isPlaying, true)
    val width = activity.resources.displayMetrics.widthPixels.toFloat()
    // Reset on every play, so a lift from an earlier gift does not carry over when mainHeight is
    // zero or less.
    view.translationY = if (mainHeight > 0) -mainHeight.toFloat() else 0f

    // Every path ends here. The head is removed before the handler is told, so message 0 starts
    // the next gift, not this one again.
    fun next() {
        view.setTag(R.id.isPlaying, false)
        view.visibility = View.GONE
        activity.mSVGARunning = false
        if (activity.mSVGAAnimList.isNotEmpty()) activity.mSVGAAnimList.removeAt(0)
        if (activity.mSVGAAnimList.isNotEmpty()) activity.mSVGAHandler.sendEmptyMessage(0)
    }

    // A malformed icon path skips the gift instead of stalling the queue.
    val url = runCatching { URL(item.giftIcon.generateImgPath()) }.getOrNull()
    if (url == null) {
        next()
        return
    }
    activity.svgaParser.decodeFromURL(url, object : SVGAParser.ParseCompletion {
        override fun onComplete(videoItem: SVGAVideoEntity) {
            view.visibility = View.VISIBLE
            view.translationX = if (rtl) width else -width
            view.setVideoItem(videoItem)
            view.loops = 1
            view.callback = object : SVGACallback {
                override fun onPause() {}

                override fun onFinished() {
                    view.animate().translationX(if (rtl) -width else width).setDuration(SLIDE_MILLIS)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // A ViewPropertyAnimator keeps its listener, so without this a
                                // later animate() on this view would call next() a second time.
                                view.animate().setListener(null)
                                next()
                            }
                        }).start()
                }

                override fun onRepeat() {}

                override fun onStep(frame: Int, percentage: Double) {}
            }
            // The SVGA plays only once the view has slid fully into place.
            view.animate().translationX(0f).setDuration(SLIDE_MILLIS).setListener(null)
                .withEndAction { view.startAnimation() }.start()
        }

        // A decode failure also moves the queue on.
        override fun onError() {
            Logger.d("礼物动画解析失败：${item.giftIcon}")
            next()
        }
    })
}

private const val SLIDE_MILLIS = 300L
