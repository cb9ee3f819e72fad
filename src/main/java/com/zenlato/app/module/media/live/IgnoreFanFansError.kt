/*
 * Error handler that accepts any Throwable and discards it without side effects.
 */
package com.zenlato.app.module.media.live

object IgnoreFanFansError : (Throwable) -> Unit {

    override fun invoke(value: Throwable) = Unit
}
