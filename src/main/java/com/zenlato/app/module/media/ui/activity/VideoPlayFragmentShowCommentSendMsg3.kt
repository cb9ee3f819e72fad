package com.zenlato.app.module.media.ui.activity

/**
 * Failure callback for sending a comment. It ignores the throwable it receives.
 */
object VideoPlayFragmentShowCommentSendMsg3 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {

    }
}
