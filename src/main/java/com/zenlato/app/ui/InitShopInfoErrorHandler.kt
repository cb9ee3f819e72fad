/*
 * Singleton error callback that takes any Throwable and does nothing with it, so the error is
 * dropped.
 */
package com.zenlato.app.ui

object InitShopInfoErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
