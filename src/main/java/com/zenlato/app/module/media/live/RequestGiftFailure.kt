/*
 * Passes a gift-request error message to onFail, using a fixed fallback text when it is null.
 */
package com.zenlato.app.module.media.live

class RequestGiftFailure(private val onFail: (String) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        onFail.invoke(it.message ?: "直播间礼物列表为空")
    }

}
