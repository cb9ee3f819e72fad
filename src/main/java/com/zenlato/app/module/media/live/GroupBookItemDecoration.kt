package com.zenlato.app.module.media.live

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the group-buy member avatars: 4dp on every side of each cell.
 */
class GroupBookItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 4dp on every side leaves 8dp between neighbouring avatars.
        val space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics
        ).toInt()
        outRect.set(space, space, space, space)
    }
}
