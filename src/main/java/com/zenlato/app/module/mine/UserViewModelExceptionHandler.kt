/*
 * Coroutine exception handler that discards every uncaught exception; UserViewModel.block installs
 * it.
 */
package com.zenlato.app.module.mine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 忽略协程中抛出的异常
 */
class UserViewModelExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * The body is empty, so exceptions are neither logged nor rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
