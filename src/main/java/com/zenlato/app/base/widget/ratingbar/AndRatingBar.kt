/*
 * Forces a platform rating bar to five stars, whole-star steps and user input on; because init
 * runs after the XML attributes are read, these values replace any set in the layout.
 */
package com.zenlato.app.base.widget.ratingbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

/**
 * 星级评分：5 颗星，按整星打分，`rating` 为当前星数。
 */
class AndRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.ratingBarStyle
) : AppCompatRatingBar(context, attrs, defStyleAttr) {

    init {
        numStars = 5
        stepSize = 1f
        setIsIndicator(false)
    }
}
