/*
 * Singleton error callback that does nothing with the Throwable it receives.
 */
package com.zenlato.app.module.media.ui.activity

object VideoPlayFragmentFollowUser3 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
