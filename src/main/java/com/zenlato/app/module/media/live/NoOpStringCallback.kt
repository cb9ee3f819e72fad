/*
 * String callback that ignores its argument and has no side effects.
 */
package com.zenlato.app.module.media.live

object NoOpStringCallback : (String) -> Unit {

    override fun invoke(value: String) = Unit
}
