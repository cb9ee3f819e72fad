/*
 * Data class for an order's delivery message, view type 500.
 */
package com.zenlato.app.module.message.data

data class DeliveryMessageInfo(
    val orderId: Long,
    val title: String,
    val content: String,
    val img: String,
) : MessageListInfo(500)
