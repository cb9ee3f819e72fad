/*
 * Installed in a coroutine context, this element receives uncaught exceptions and returns Unit, so
 * they are neither logged nor rethrown.
 */
package com.zenlato.app.module.media.live

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MLVBLiveRoomExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}
