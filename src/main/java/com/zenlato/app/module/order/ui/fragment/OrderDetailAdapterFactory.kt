/*
 * Lambda that builds a new OrderDetailAdapter on each call.
 */
package com.zenlato.app.module.order.ui.fragment

import com.zenlato.app.module.order.ui.adapter.OrderDetailAdapter

val OrderDetailAdapterFactory = {
    OrderDetailAdapter()
}
