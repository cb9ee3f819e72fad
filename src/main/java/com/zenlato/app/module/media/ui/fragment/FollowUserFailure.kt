/*
 * Error handler for a follow request that discards any thrown failure.
 */
package com.zenlato.app.module.media.ui.fragment

internal object FollowUserFailure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Failures are ignored.
    }
}
