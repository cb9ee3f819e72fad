/*
 * A RecyclerView whose measured height is based on a fixed 200dp instead of the height the parent
 * offers.
 */
package com.android.common.lib.rv

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView : RecyclerView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Converts 200dp to pixels for the screen density. For example, a density of 2.0 gives 400px.
     */
    val maxHeight: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        200F,
        resources.displayMetrics
    )

    /**
     * Only the size in the height spec is replaced, and its mode is kept. Under EXACTLY the list
     * is exactly 200dp tall, while under AT_MOST it may be shorter. The width spec passes through
     * unchanged.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
            widthSpec, View.MeasureSpec.makeMeasureSpec(
                maxHeight.toInt(),
                View.MeasureSpec.getMode(heightSpec)
            )
        )
    }

}
