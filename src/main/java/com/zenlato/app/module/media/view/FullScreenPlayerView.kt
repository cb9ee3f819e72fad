/*
 * A SuperPlayerView that takes the full size its parent offers, replacing whatever size the parent
 * class measured.
 */
package com.zenlato.app.module.media.view

import android.content.Context
import android.util.AttributeSet
import com.zenlato.app.module.media.controller.SuperPlayerView

class FullScreenPlayerView : SuperPlayerView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {


    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Super runs first so children still get measured; the following setMeasuredDimension then
        // overrides only this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With a default of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0
        // for UNSPECIFIED. An AT_MOST 1080 width therefore measures as 1080.
        val w = getDefaultSize(0, widthMeasureSpec)
        val h = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }


}
