/*
 * Error callback for the add-to-cart launch that discards every Throwable.
 */
package com.zenlato.app.module.store.ui

import kotlin.jvm.internal.Lambda

object AddToCartIgnoreError : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
