package com.zenlato.app.ui

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler registered under whatever key the caller passes in.
 */
class UpdateViewExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * The body is empty, so any exception that reaches this handler is dropped.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }

}
