/*
 * Shows a full-screen cancel/confirm prompt from a Fragment, centered over its view, with optional
 * content text and callbacks.
 */
package com.zenlato.app.base.widget

import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R

/**
 * 公共弹窗提示PopUp
 */
fun Fragment.promptDialog(
    content: String? = null,
    cancel: (() -> Unit)? = null,
    confirm: (() -> Unit)? = null
) {
    // Width and height -1 match the platform's MATCH_PARENT value, so the popup covers the whole
    // screen.
    val popupWindow = BasePopupWindow.Builder(requireContext())
        .layout(R.layout.dialog_refund)
        .height(-1)
        .width(-1)
        .touchable(true)
        .outsideTouchable(true)
        .focusable(true)
        .build().create()
    val contentView = popupWindow.contentView
    val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
    val tvConfirm = contentView.findViewById<TextView>(R.id.tvConfirm)
    val title = contentView.findViewById<TextView>(R.id.title)
    // A null content sets an empty title, so any text from the layout is cleared.
    content?.let { title.text = it } ?: kotlin.run { title.text = "" }
    tvCancel.singleClick {
        // Each button runs its callback before dismissing; with a null callback it only dismisses.
        cancel?.invoke()
        popupWindow.dismiss()
    }
    tvConfirm.singleClick {
        confirm?.invoke()
        popupWindow.dismiss()
    }
    // requireView throws if the fragment has no view, so call this only while the view exists.
    popupWindow.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
}
