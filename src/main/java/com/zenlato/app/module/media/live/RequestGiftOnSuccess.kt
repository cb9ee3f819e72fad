/*
 * Suspending success adapter that hands the received gift list unchanged to the non-suspending
 * onSuccess callback.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.LiveGift

class RequestGiftOnSuccess(private val onSuccess: (List<LiveGift>) -> Unit) : suspend (List<LiveGift>) -> Unit {
    override suspend fun invoke(e: List<LiveGift>) {

        onSuccess.invoke(e)

    }

}
