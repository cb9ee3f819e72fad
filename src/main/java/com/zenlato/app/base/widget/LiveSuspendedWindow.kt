/*
 * A draggable floating window that holds a live video view and a close button. Touches on the
 * video view drive a small gesture sequence. ACTION_DOWN records where the finger and the window
 * started, ACTION_MOVE shifts the window by the finger's offset and keeps it on screen, and
 * ACTION_UP reports a tap if the finger barely moved. The owner registers onJumpClick and onClosed
 * through chaining setters and gets the video view from getLiveVideoView to play into it.
 */
package com.zenlato.app.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.prinoza.hhw.android.R
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlin.math.abs

/**
 * 直播间后台悬浮窗
 */
@SuppressLint("ClickableViewAccessibility")
class LiveSuspendedWindow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     *  直播视频控件
     */
    private var videoView: TXCloudVideoView

    /**
     * Touch position inside the video view at ACTION_DOWN; every move measures its offset against
     * it.
     */
    private var mStartX: Float = 0f

    private var mStartY: Float = 0f

    /**
     * Screen position at ACTION_DOWN, used only on ACTION_UP to tell a tap from a drag.
     */
    private var mScreenX: Float = 0f

    private var mScreenY: Float = 0f

    /**
     * Current window position in parent coordinates, updated on every move and passed to layout().
     */
    private var mLeft: Int = 0

    private var mTop: Int = 0

    init {
        val view = inflate(context, R.layout.suspended_window_layout, this)
        videoView = view.findViewById(R.id.videoView)
        val ivClose: ImageView = view.findViewById<AppCompatImageView>(R.id.ivLiveWatchClose)
        videoView.setOnTouchListener(onTouchListener())
        // The lambda reads onClosed at click time, so a callback set after construction still
        // takes effect; if none is set, the click does nothing.
        ivClose.setOnClickListener {
            onClosed?.invoke()
        }
    }

    /**
     * 设置悬浮窗手势本地函数
     */
    fun onTouchListener(): OnTouchListener {
        return OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartX = event.x
                    mStartY = event.y
                    mScreenX = event.rawX
                    mScreenY = event.rawY
                    mLeft = left
                    mTop = top

                }
                MotionEvent.ACTION_MOVE -> {
                    // The window moves under the finger, so event.x stays relative to the moved
                    // view and each move adds only the new offset. For example, down at x=20 and a
                    // move at x=35 shifts the window 15 px right.
                    mLeft = (mLeft + event.x - mStartX).toInt()
                    mTop = (mTop + event.y - mStartY).toInt()
                    if (mLeft < 0) {
                        mLeft = 0
                    }
                    if (mTop < 0) {
                        mTop = 0
                    }
                    // Clamps keep the window fully on screen. For example, widthPixels 1080 and
                    // width 300 cap mLeft at 780. The bottom limit also subtracts the status bar
                    // height.
                    if (mLeft > resources.displayMetrics.widthPixels - width) {
                        mLeft = resources.displayMetrics.widthPixels - width
                    }
                    if (mTop > resources.displayMetrics.heightPixels - height - getStatusHeight()) {
                        mTop =
                            resources.displayMetrics.heightPixels - height - getStatusHeight()
                    }
                    layout(mLeft, mTop, width + mLeft, mTop + height)
                }
                MotionEvent.ACTION_UP -> {
                    // If the finger moved less than 5 px on both axes in total, the gesture counts
                    // as a tap rather than a drag.
                    if (abs(mScreenX - event.rawX) < 5 && abs(mScreenY - event.rawY) < 5) {
                        onJumpClick?.invoke()
                    }
                }
            }
            // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
            // this listener.
            true
        }
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusHeight(): Int {
        // Looks up the system dimension by name on each call, which happens on every move.
        val resourceId: Int =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 悬浮窗点击回调
     */
    private var onJumpClick: (() -> Unit)? = null

    /**
     * These callback properties are initialized after the init block runs, so the init block may
     * only read them inside listeners and must never assign them.
     */
    fun onJumpClick(onJumpClick: () -> Unit): LiveSuspendedWindow {
        this.onJumpClick = onJumpClick
        return this
    }

    /**
     * 关闭按钮点击回调
     */
    private var onClosed: (() -> Unit)? = null

    fun onClosed(onClosed: () -> Unit): LiveSuspendedWindow {
        this.onClosed = onClosed
        return this
    }

    /**
     * 获取直播视频控件
     */
    fun getLiveVideoView(): TXCloudVideoView {
        return videoView
    }
}
