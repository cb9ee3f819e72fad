/*
 * A FrameLayout that inflates layout_gallery_view into itself when it is constructed. The cover
 * list view is looked up lazily on first access, which comes after the init block has inflated the
 * layout, so the lookup finds the inflated child.
 */
package com.android.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.LinearLayoutCompat

import com.android.common.lib.R

class GalleryView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attributeSet, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_gallery_view, this)
    }

    private val mCoverListView by lazy {
        findViewById<LinearLayoutCompat>(R.id.mCoverListView)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
