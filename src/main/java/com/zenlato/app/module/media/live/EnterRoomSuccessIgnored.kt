/*
 * Success callback for entering a room that discards the Int it receives.
 */
package com.zenlato.app.module.media.live

object EnterRoomSuccessIgnored : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }

}
