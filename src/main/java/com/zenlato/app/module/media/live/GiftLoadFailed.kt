/*
 * Failure callback for gift loading that writes only a debug log line and ignores the message.
 */
package com.zenlato.app.module.media.live

import com.orhanobut.logger.Logger

object GiftLoadFailed : (String) -> Unit {
    override fun invoke(it: String) {
        Logger.d("礼物加载失败")
    }

}
