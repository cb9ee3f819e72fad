/*
 * Click action that shares the fragment's current video by its vodId, passing 103.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.ext.share

internal class OnViewCreatedShare(private val fragment: PlayVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.share(fragment.mVideoData.vodId, 103)
    }
}
