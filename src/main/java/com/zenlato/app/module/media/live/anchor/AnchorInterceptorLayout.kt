package com.zenlato.app.module.media.live.anchor

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 自定义布局
 */
class AnchorInterceptorLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0) : FrameLayout(context, attributeSet, defStyleAttrs)
