/*
 * Suspending success adapter for the charge request that hands the received LiveCoin unchanged to
 * the plain onSuccess callback.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.LiveCoin

class RequestChargeOnSuccess(private val onSuccess: (LiveCoin) -> Unit) : suspend (LiveCoin) -> Unit {
    override suspend fun invoke(coin: LiveCoin) {
        onSuccess.invoke(coin)
    }

}
