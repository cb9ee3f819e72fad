/*
 * Parameterless action that triggers the fragment's like toggle through likeOrUnlike.
 */
package com.zenlato.app.module.media.ui.activity

class VideoPlayFragmentOnViewCreated11(
    private val fragment: VideoPlayFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.likeOrUnlike()
    }
}
