/*
 * A closed set of delivery-step types, each an integer code with an optional description.
 */
package com.zenlato.app.base.bean.order

sealed class DeliveryStatus(val status: Int, val desc: String? = null)
