/*
 * Error handler for a comment like toggle that discards any thrown failure.
 */
package com.zenlato.app.module.media.ui.fragment

internal object ShowCommentFailure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Failures are ignored.
    }
}
