/*
 * Frame layout that fills itself with the prepare-live layout resource as soon as it is
 * constructed, adding no behavior of its own.
 */
package com.zenlato.app.module.media.live

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.prinoza.hhw.android.R

class LivePrepareLayout : FrameLayout {
    /**
     * Delegating with style 0 sends both constructors through the body that calls initViews.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    fun initViews() {
        inflate(context, R.layout.layout_prepare_live,this)
    }
}
