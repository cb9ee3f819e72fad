/*
 * Returns the drawable that getGradientDrawable builds from a 12f corner and two fixed opaque ARGB
 * colours, calling it again on each invoke.
 */
package com.zenlato.app.module.media.live

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable

object UnFollowDrawable : () -> GradientDrawable {
    override fun invoke(): GradientDrawable = getGradientDrawable(
        getCorner(12f),
        Color.parseColor("#FF2CCABF"),
        Color.parseColor("#FF119B8B")
    )

}
