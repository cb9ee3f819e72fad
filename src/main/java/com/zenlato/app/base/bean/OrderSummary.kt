/*
 * Holds five integer counts, one per field; equality compares all five.
 */
package com.zenlato.app.base.bean

data class OrderSummary(
    val confirmed: Int,
    val paid: Int,
    val refunding: Int,
    val sended: Int,
    val unpay: Int
)
