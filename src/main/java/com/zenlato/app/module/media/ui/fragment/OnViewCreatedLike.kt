/*
 * Click action that delegates to the fragment's likeOrUnlike toggle.
 */
package com.zenlato.app.module.media.ui.fragment

internal class OnViewCreatedLike(private val fragment: PlayVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.likeOrUnlike()
    }
}
