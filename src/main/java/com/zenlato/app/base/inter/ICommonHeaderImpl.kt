/*
 * Concrete header that keeps the default arrow visibility and builds an ImageView from a drawable
 * resource.
 */
package com.zenlato.app.base.inter

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

class ICommonHeaderImpl : ICommonHeader {

    override fun showRightArrow(): Boolean {
        return super.showRightArrow()
    }

    fun rightArrow(): Int {
        return 0
    }

    /**
     * Each call creates a new view that is not yet attached to any parent.
     */
    fun initRightArrow(context: Context, @DrawableRes resId: Int): ImageView {
        return ImageView(context).apply {
            setImageResource(resId)
        }
    }


}
