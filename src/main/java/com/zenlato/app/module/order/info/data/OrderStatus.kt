/*
 * Sealed base whose objects each carry an Int status code and are Serializable.
 */
package com.zenlato.app.module.order.info.data

import java.io.Serializable

sealed class OrderStatus(
    val status: Int
) : Serializable
