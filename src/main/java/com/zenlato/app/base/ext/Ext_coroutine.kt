package com.zenlato.app.base.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.widget.LoadingDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Runs block in lifecycleScope; on success its possibly null data goes to onSuccess, otherwise an
 * ApiException with msg and code is thrown for the handler below to pass to onError.
 */
fun <T> Fragment.launchWithNullResult(
    block: suspend () -> BaseResult<T?>,
    onSuccess: suspend (data: T?) -> Unit,
    onError: (e: Throwable) -> Unit,
    showDialog: Boolean
) {
    // Stays null when showDialog is false, so dismiss is skipped.
    var loadingDialog: LoadingDialog? = null
    if (showDialog) {
        loadingDialog = showLoading(requireActivity())
    }
    // Exceptions from block, onSuccess or the failure branch reach onError through this handler.
    lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
        onError(e)
    }) {
        val response = block()
        if (response.isSuccess()) {
            val data = response.data
            onSuccess(data)
        } else {
            throw ApiException(response.msg, response.code)
        }
    }.invokeOnCompletion {
        // Runs after success, failure or cancellation, so the dialog closes in every outcome.
        loadingDialog?.dismiss()
        handleException(it)
    }
}

/**
 * Same flow as launchWithNullResult, but onSuccess needs non-null data.
 */
fun <T> Fragment.launchWithNonResult(
    block: suspend () -> BaseResult<T?>,
    onSuccess: (data: T) -> Unit,
    onError: (e: Throwable) -> Unit,
    showDialog: Boolean
) {
    var loadingDialog: LoadingDialog? = null
    if (showDialog) {
        loadingDialog = showLoading(requireActivity())
    }
    lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
        onError(e)
    }) {
        val response = block()
        if (response.isSuccess()) {
            // A successful response with null data is still treated as a failure and reaches
            // onError as an ApiException.
            val data = response.data ?: throw ApiException(response.msg, response.code)
            onSuccess(data)
        } else {
            throw ApiException(response.msg, response.code)
        }
    }.invokeOnCompletion {
        loadingDialog?.dismiss()
        handleException(it)
    }
}
