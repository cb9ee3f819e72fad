/*
 * Error handler for a like toggle that discards any thrown failure.
 */
package com.zenlato.app.module.media.ui.fragment

internal object LikeOrUnlikeFailure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Failures are ignored.
    }
}
