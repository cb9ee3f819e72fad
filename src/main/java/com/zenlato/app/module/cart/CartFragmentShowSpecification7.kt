/*
 * Error callback that drops any Throwable it receives, so failures have no visible effect.
 */
package com.zenlato.app.module.cart

import kotlin.jvm.internal.Lambda

internal object CartFragmentShowSpecification7 : Lambda<Unit>(1),
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // errors are ignored
    }
}
