package com.zenlato.app.module.media.live

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Batches like taps: each [add] counts one tap, and once no tap has come for [quietMillis] the
 * callback gets the number counted in that run, which then starts again from zero.
 */
class DianzanDetector(
    private val scope: CoroutineScope,
    private val callback: OnDianzanCallback,
    private val quietMillis: Long = 1000L
) {

    interface OnDianzanCallback {
        suspend fun onDownFinish(count: Int)
    }

    private var count = 0
    private var job: Job? = null

    fun add() {
        // Each tap cancels the pending wait and starts a new one. Five taps 200 ms apart give one
        // callback with 5, 1000 ms after the last tap.
        count++
        job?.cancel()
        job = scope.launch(CoroutineExceptionHandler { _, throwable -> logError(throwable) }) {
            delay(quietMillis)
            job = null
            // The count is read and reset before the suspending callback, so taps during it start
            // a new run.
            val finished = count
            count = 0
            if (finished > 0) callback.onDownFinish(finished)
        }
    }
}
