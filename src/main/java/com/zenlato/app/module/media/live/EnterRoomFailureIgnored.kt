/*
 * Error callback for entering a room that discards the Throwable without acting.
 */
package com.zenlato.app.module.media.live

object EnterRoomFailureIgnored : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }

}
