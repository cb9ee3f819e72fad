/*
 * Holds one process-wide ChatEventCallback. Calling register replaces any earlier callback, and
 * the getter returns null until one is registered.
 */
package com.android.common.lib.callback

object ChatEventManager {

    private var mCallback: ChatEventCallback? = null

    fun register(callback: ChatEventCallback) {
        this.mCallback = callback
    }

    val chatEventCallback: ChatEventCallback?
        get() = mCallback
}
