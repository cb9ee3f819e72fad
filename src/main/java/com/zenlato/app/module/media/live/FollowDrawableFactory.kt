/*
 * Returns a shape drawable, built on every call from a 12f corner value and one fixed parsed
 * color.
 */
package com.zenlato.app.module.media.live

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getShapeDrawable

internal object FollowDrawableFactory : () -> ShapeDrawable {
    override fun invoke() = getShapeDrawable(getCorner(12f), Color.parseColor("#ffe5f5f3"))
}
