/*
 * Cancels the fragment's current order through its view model, sending 0 when the id is null.
 */
package com.zenlato.app.module.order.ui.fragment

class CancelOrderRequest(
    private val fragment: OrderInfoFragment
) {
    suspend operator fun invoke() =
        fragment.orderViewModel.cancelOrderAsync(fragment.orderDetailInfo.orderId ?: 0L)
}
