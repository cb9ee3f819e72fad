/*
 * Sets up a like-count dialog using the count captured at construction. It fills the count text
 * and makes the confirm button close the dialog.
 */
package com.zenlato.app.ui

import android.app.Dialog
import android.widget.TextView
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.utils.NumUtils
import com.prinoza.hhw.android.R

class PraiseDialogSetup(
    private val likeCount: Int
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        // tvPraiseCount is used without a null check, unlike btnConfirm, so the dialog layout must
        // contain it.
        val tvPraiseCount = dialog.findViewById<TextView>(R.id.tvPraiseCount)
        val text = NumUtils.format("Ta共获得{0}个赞", "还未获得任何赞", likeCount)
        tvPraiseCount.text = text
        // The confirm button is optional. When it is present, a single click dismisses the dialog.
        dialog.findViewById<TextView>(R.id.btnConfirm)?.let {
            it.singleClick {
                dialog.dismiss()
            }
        }
    }

}
