/*
 * Error callback for the SKU list load that discards every Throwable.
 */
package com.zenlato.app.module.store.ui

import kotlin.jvm.internal.Lambda

object SkuListIgnoreError : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
