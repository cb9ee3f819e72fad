/*
 * Coroutine context element that acts as a CoroutineExceptionHandler under the key given to its
 * constructor.
 */
package com.zenlato.app.module.media.ui.fragment

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 异常捕获
 */
class UpdateLikeExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are only printed, with no change to any view.
        exception.printStackTrace()
    }

}
