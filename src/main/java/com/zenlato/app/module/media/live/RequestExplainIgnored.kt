/*
 * Error callback for the explain request that discards the Throwable.
 */
package com.zenlato.app.module.media.live

object RequestExplainIgnored : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }

}
