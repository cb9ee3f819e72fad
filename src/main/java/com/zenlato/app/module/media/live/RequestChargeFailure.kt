/*
 * Passes a charge-request error message to onError, using a fixed fallback text when the Throwable
 * has no message.
 */
package com.zenlato.app.module.media.live

class RequestChargeFailure(private val onError: (String) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        onError.invoke(it.message ?: "直播间请求充值数据错误")

    }

}
