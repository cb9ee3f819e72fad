/*
 * Resets the order screen after a successful cancel. It stops the countdown, clears and hides the
 * bottom action layout, and switches the order to the closed status.
 */
package com.zenlato.app.module.order.ui.fragment

import android.view.View
import com.zenlato.app.module.order.info.data.OrderClosedStatus
import kotlinx.coroutines.cancel

class CancelOrderSuccess(
    private val fragment: OrderInfoFragment
) {
    suspend operator fun invoke(it: Any) {

        // The null-safe call does nothing when no countdown job exists.
        fragment.countDownJob?.cancel("关闭订单后，取消倒计时")
        fragment.orderInfoBottomLayout.removeAllViews()
        fragment.orderInfoBottomLayout.visibility = View.GONE

        fragment.orderDetailInfo.expireSeconds = 0

        // Both status fields are set before initOrderStatus is called.
        OrderClosedStatus.apply {
            fragment.orderDetailInfo.status = status
            fragment.orderStatus = status
            fragment.initOrderStatus()
        }
    }

}
