/*
 * Fills itself with one TXCloudVideoView that draws the video; it is created in the constructor,
 * so it exists as the first child before any other.
 */
package com.zenlato.app.module.media.controller

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 播放器容器：内部铺满一个TXCloudVideoView作为视频画面
 */
open class SuperPlayerView : FrameLayout {

    /**
     * There is no one-argument constructor, so the view is built from XML or with an explicit
     * attrs value.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Because the video view is the first child, children added later, from XML or in code, draw
     * above it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(TXCloudVideoView(context), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
