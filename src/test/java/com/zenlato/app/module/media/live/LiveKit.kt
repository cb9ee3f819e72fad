package com.zenlato.app.module.media.live

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.laidOut
import org.robolectric.shadows.ShadowDialog

/** Views of the live screens' tests: what a screen shows, found as a user finds it. */

/** The dialog shown last. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** The dialog laid out, so its lists bind their items. */
fun Dialog.laid(): Dialog = apply { repeat(2) { window!!.decorView.laidOut() } }

/** The item view at adapter [position], after laying out the screen the list is on. */
fun RecyclerView.item(position: Int): View {
    // findViewHolderForAdapterPosition finds only bound items, so the screen is laid out first.
    // Positions still off screen fail.
    rootView.laidOut()
    return findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no item $position")
}
