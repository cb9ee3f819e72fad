package com.zenlato.app.module.media.live.danmu

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 直播间弹幕布局
 */
open class DanmakuView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0) : FrameLayout(context, attributeSet, defStyleAttrs) {
}
