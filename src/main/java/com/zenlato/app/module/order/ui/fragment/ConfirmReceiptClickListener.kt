/*
 * Click handler for a confirm-receipt dialog. It dismisses the dialog and asks the view model to
 * confirm receipt of the order. On success it opens DealSuccessActivity with the order id and
 * pageCode 0; on failure it toasts the error message.
 */
package com.zenlato.app.module.order.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.module.order.ui.activity.DealSuccessActivity

class ConfirmReceiptClickListener(
    private val dialog: Dialog,
    private val fragment: OrderInfoFragment
) :  (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        // The id is read once, so the request and the success intent share the same value; a null
        // id becomes 0.
        val orderId = fragment.orderDetailInfo.orderId ?: 0L
        fragment.launchWithNullResult2(
            block = { fragment.orderViewModel.confirmReceiptAsync(orderId) },
            onSuccess = {
                fragment.startActivity(
                    Intent(fragment.requireContext(), DealSuccessActivity::class.java)
                        .putExtra("order_id", orderId)
                        .putExtra("pageCode", 0)
                )
            },
            onError = {
                ToastUtils.showShort(it.message)
            }
        )
    }
}
