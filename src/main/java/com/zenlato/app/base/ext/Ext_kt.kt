/*
 * Creates a lazy value whose initializer runs without any lock.
 */
package com.zenlato.app.base.ext

import kotlin.LazyThreadSafetyMode

fun <T> lazyUnSafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
