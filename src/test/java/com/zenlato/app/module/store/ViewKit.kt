package com.zenlato.app.module.store

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.allViews

/** Views of the store's tests: what the screen shows, found as a user finds it. */

/** The shown TextView whose text is [text], or null. */
fun View.textView(text: String): TextView? =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text && it.isShown }

/** Brings the item at adapter [position] into the laid-out list and taps it. */
fun RecyclerView.clickItem(position: Int) {
    // Before its first layout the list may have no size; 1080 by 1920 is then used so items get
    // bound.
    val w = if (width > 0) width else 1080
    val h = if (height > 0) height else 1920
    // Scrolling first brings [position] among the holders bound by the layout.
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    layout(left, top, left + w, top + h)
    // Null here means the item was not bound even after layout.
    val holder = findViewHolderForAdapterPosition(position) ?: throw AssertionError("no item at $position")
    holder.itemView.performClick()
}

/** Whether the list's footer says there is nothing more to load. */
fun com.scwang.smart.refresh.layout.SmartRefreshLayout.noMoreData(): Boolean =
    com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData")
        .apply { isAccessible = true }.getBoolean(this)

