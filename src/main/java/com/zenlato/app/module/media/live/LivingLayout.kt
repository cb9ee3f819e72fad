/*
 * Frame layout for the live screen that inflates its layout and lets the skin-care button show or
 * hide the beauty panel.
 */
package com.zenlato.app.module.media.live

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R
import com.tencent.liteav.demo.beauty.view.BeautyPanel

class LivingLayout : FrameLayout {
    private val beautyPanel by lazy {
        findViewById<BeautyPanel>(R.id.beauty_panel);
    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    fun initViews() {
        inflate(context, R.layout.layout_living,this)
        val skinCare = findViewById<View>(R.id.skinCare)
        skinCare.singleClick {
            // isShown is also false when an ancestor is hidden, so in that case a tap sets the
            // panel VISIBLE instead of hiding it.
            if (beautyPanel.isShown) {
                beautyPanel.visibility = View.GONE
            } else {
                beautyPanel.visibility = View.VISIBLE
            }
        }
    }
}
