/*
 * Coroutine exception handler element, keyed by whatever key the caller passes in, whose
 * handleException receives the failing context and exception and does nothing with either.
 */
package com.zenlato.app.module.media.ui.activity

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class VideoPlayFragmentExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

    }
}
