/*
 * Sends each received string to Logger's debug output with no format arguments.
 */
package com.zenlato.app.module.media.live

import com.orhanobut.logger.Logger

object ErrorLogCallback : (String) -> Unit {

    override fun invoke(value: String) {
        Logger.d(value, *emptyArray<Any>())
    }
}
