/*
 * Error callback that ignores any failure and changes nothing.
 */
package com.zenlato.app.module.cart

internal val deleteAllInvalidOnError: (Throwable) -> Unit = { }
