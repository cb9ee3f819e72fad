package com.zenlato.app.module.media.live

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager2.widget.ViewPager2

// Enables only the indicator dot that belongs to the selected gift page.
class PageIndicatorCallback(
    private val size: Int,
    private val giftIndicator: LinearLayoutCompat?,
) : ViewPager2.OnPageChangeCallback() {

    /**
     * Every selection rewrites all dots, so only the dot at the selected position stays enabled,
     * and a missing child is skipped.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        if (size > 0) {
            for (i in 0 until size) {
                giftIndicator?.getChildAt(i)?.isEnabled = (i == position)
            }
        }
    }
}
