package com.zenlato.app.ui

/**
 * Takes a Throwable and does nothing with it, so the error is dropped.
 */
object FollowTextErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
