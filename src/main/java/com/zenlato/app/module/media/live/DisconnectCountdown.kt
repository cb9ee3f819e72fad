/*
 * Shows the disconnect tip on the main thread, waits out keepDisconnectDuration, then detaches the
 * retry click and leaves through exitRoom(false).
 */
package com.zenlato.app.module.media.live

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun LiveWatchActivity.disconnectCountdown() {
    withContext(Dispatchers.Main) {
        showDisconnectTip()
    }
    var t = 0
    // Counts in whole seconds, so 2500 ms waits 3000 ms and a zero or negative duration waits
    // nothing.
    while (keepDisconnectDuration - t > 0) {
        delay(1_000)
        t += 1000
    }
    ivNetDisconnect.setOnClickListener(null)
    this.exitRoom(false)
}
