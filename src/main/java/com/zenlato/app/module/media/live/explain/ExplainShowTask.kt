/*
 * Shows content on the main thread, waits three seconds, then calls the caller's completion
 * callback, all in one coroutine bound to the activity's lifecycle scope, which cancel can stop.
 */
package com.zenlato.app.module.media.live.explain

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExplainShowTask(
    val name: String,
    private val reference: WeakReference<AppCompatActivity>,
    private val show: () -> Unit,
    val complete: () -> Unit) {
    private var launch: Job? = null

    //停留时长
    private val mDuration = 3000L

    fun execute(onComplete: (() -> Unit)) {
        // If the activity reference is collected or cleared, nothing is launched and onComplete
        // never runs.
        val activity = reference.get() ?: return
        // The empty handler drops any exception thrown by show or onComplete.
        activity.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            //当前线程是IO线程，切换主线程
            withContext(Dispatchers.Main) {
                show()
            }
            delay(mDuration)
            onComplete()
        }.apply {
            // Stored so cancel can stop the pending delay and skip onComplete.
            launch = this
        }
    }

    fun cancel() {
        launch?.cancel(CancellationException("取消当前任务:($name)"))
        launch = null
        Logger.d("任务($name)已被取消")
    }

    fun clear() {
        reference.clear()
    }
}
