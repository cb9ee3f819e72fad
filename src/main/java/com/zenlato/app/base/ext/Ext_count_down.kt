/*
 * Runs a counter that ticks once per second on the lifecycle scope of a fragment or activity and
 * hands each tick to onNext. A flow emits 0, 1, 2, … and waits one second after each emit.
 * Collecting it inside lifecycleScope cancels the counter when the host is destroyed. Errors reach
 * onError through a CoroutineExceptionHandler. invokeOnCompletion runs onComplete whether the job
 * finished, failed or was cancelled. The top-level overloads only forward to the extension forms.
 */
package com.zenlato.app.base.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

fun Fragment.countDown(onNext: (Int) -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit) {
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        onError(throwable)
    }
    lifecycleScope.launch(exceptionHandler) {
        flow {
            var value = 0
            // The loop stops after 59, so onComplete fires about 60 seconds after the first tick
            // because of the trailing delay.
            while (value < 60) {
                emit(value++)
                delay(1000)
            }
        }.collect {
            onNext(it)
        }
    }.invokeOnCompletion { onComplete() }
}

/**
 * Returns the handle of the completion callback. Disposing it only unregisters onComplete; it does
 * not stop the counter.
 */
fun AppCompatActivity.countDown(onNext: (Int) -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit = {}, limit: Int = 60): DisposableHandle {
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        onError(throwable)
    }
    return lifecycleScope.launch(exceptionHandler) {
        flow {
            var value = 0
            // A limit of zero or less emits nothing, and onComplete follows straight away.
            while (value < limit) {
                emit(value++)
                delay(1000)
            }
        }.collect {
            onNext(it)
        }
    }.invokeOnCompletion { onComplete() }
}

/** [Fragment.countDown] called with the fragment as its first argument. */
@JvmName("countDownFor")
fun countDown(fragment: Fragment, onNext: (Int) -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit) =
    fragment.countDown(onNext, onComplete, onError)

/** [AppCompatActivity.countDown] called with the activity as its first argument. */
@JvmName("countDownFor")
fun countDown(activity: AppCompatActivity, onNext: (Int) -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit = {}, limit: Int = 60): DisposableHandle =
    activity.countDown(onNext, onComplete, onError, limit)
