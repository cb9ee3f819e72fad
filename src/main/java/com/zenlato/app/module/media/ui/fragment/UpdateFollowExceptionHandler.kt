/*
 * Coroutine context element that acts as a CoroutineExceptionHandler under the key passed in;
 * handleException has an empty body, so exceptions it receives produce no output.
 */
package com.zenlato.app.module.media.ui.fragment

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 批量更新关注状态异常捕获
 */
class UpdateFollowExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }

}
