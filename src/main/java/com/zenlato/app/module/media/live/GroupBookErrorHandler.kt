/*
 * Accepts a Throwable as a function value and does nothing.
 */
package com.zenlato.app.module.media.live

internal object GroupBookErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
