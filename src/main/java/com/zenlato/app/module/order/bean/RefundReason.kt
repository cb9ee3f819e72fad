/*
 * One refund reason option; only selected can change after construction.
 */
package com.zenlato.app.module.order.bean

data class RefundReason(
    val reason: String,
    var selected: Boolean,
    val index: Int
)
