/*
 * Click listener that only dismisses the dialog it was built with.
 */
package com.zenlato.app.module.order.ui.fragment

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(
    private val dialog: Dialog
) :(View)->Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }

}
