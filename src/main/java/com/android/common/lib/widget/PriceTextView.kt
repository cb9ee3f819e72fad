/*
 * A text view that renders in a semibold font loaded from the app assets, with a fixed text color,
 * set up once in its constructor.
 */
package com.android.common.lib.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PriceTextView : AppCompatTextView {
    constructor(context: Context): this(context, null)
    /**
     * Passing textViewStyle as the default keeps the theme's normal text view styling, the same
     * default a plain text view uses.
     */
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, android.R.attr.textViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        // The typeface is created from the asset file each time one of these views is constructed.
        val typeface = Typeface.createFromAsset(context.applicationContext.assets, "fonts/manrope-semibold-7.otf")
        setTypeface(typeface)
        // The color string is in ARGB form, so FF makes it fully opaque.
        setTextColor(Color.parseColor("#FFFE5622"))
    }
}
