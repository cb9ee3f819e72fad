/*
 * Coroutine exception handler that resets the fragment's top background view to the placeholder
 * drawable whenever a coroutine it is installed in fails with an uncaught exception.
 */
package com.zenlato.app.ui

import androidx.core.content.ContextCompat
import com.zenlato.app.base.AppApplication
import com.prinoza.hhw.android.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key comes from the caller and must be CoroutineExceptionHandler.Key for coroutines to find
 * this element as their handler.
 */
class BlurTopViewExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val fragment: MainRightFragment
) : AbstractCoroutineContextElement(key),CoroutineExceptionHandler{
    /**
     * The throwable is neither logged nor rethrown.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        fragment.mTopBackImageView.setImageDrawable(
            ContextCompat.getDrawable(AppApplication.appContext.applicationContext, R.drawable.shape_other_user_home_top)
        )
    }
}
