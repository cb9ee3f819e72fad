/*
 * Error handler that shows the throwable's message as a short toast.
 */
package com.zenlato.app.module.order.ui.fragment

import com.blankj.utilcode.util.ToastUtils

val CancelOrderError ={it:Throwable ->
    ToastUtils.showShort(it.message)
}
