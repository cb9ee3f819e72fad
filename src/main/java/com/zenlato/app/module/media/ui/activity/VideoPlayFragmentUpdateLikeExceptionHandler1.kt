/*
 * Coroutine exception handler that takes no action, so uncaught exceptions from coroutines running
 * with it in their context are discarded.
 */
package com.zenlato.app.module.media.ui.activity

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class VideoPlayFragmentUpdateLikeExceptionHandler1(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
