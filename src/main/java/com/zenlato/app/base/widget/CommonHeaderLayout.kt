/*
 * A RelativeLayout that owns an ICommonHeaderImpl. Only the three-argument constructor asks it
 * whether a right arrow is shown and initialises that arrow; the one- and two-argument
 * constructors, including the one XML inflation uses, skip this.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zenlato.app.base.inter.ICommonHeaderImpl

class CommonHeaderLayout : RelativeLayout {

    val iCommonHeader = ICommonHeaderImpl()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        if (iCommonHeader.showRightArrow()) {
            // context!! throws if this constructor receives a null context.
            val arrowLp = iCommonHeader.initRightArrow(context!!, iCommonHeader.rightArrow()).layoutParams as LayoutParams
        }
    }
}
