/*
 * A Material TabLayout whose tabs have no ripple and share the bar's width.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.tabs.TabLayout

class DefaultTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * Ripple removal and fill gravity are applied for every constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    init {
        // 去除默认TabLayout涟漪效果
        tabRippleColor = null
        setUnboundedRipple(false)
        // Fill gravity spreads the tabs so that together they take up the whole width.
        tabGravity = GRAVITY_FILL
    }
}
