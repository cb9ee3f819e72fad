/*
 * A small loading dialog that cannot be cancelled. onCreate sets its layout and a 56 dp square
 * window, and onStart reapplies immersive system UI flags each time the dialog is shown.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R

/**
 * 加载动画弹窗
 */
class LoadingDialog(context: Context, themeResId: Int) :
    AlertDialog(context, themeResId) {

    constructor(context: Context) : this(context, R.style.TransparentDialogStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog)
        // The back key cannot dismiss it, so whoever shows it must call dismiss.
        setCancelable(false)
        window?.setLayout(
            KtTools.dp2px(context, 56f).toInt(), KtTools.dp2px(
                context, 56f
            ).toInt()
        )
    }

    override fun onStart() {
        super.onStart()
        // Applied on each show so the dialog's own window also hides the navigation and status
        // bars.
        window!!.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }
}
