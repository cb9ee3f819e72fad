/*
 * Parameterless action that shares the current video by passing mVideoData.vodId and the constant
 * 103 to the share extension.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.ext.share

class VideoPlayFragmentOnViewCreated41(
    private val fragment: VideoPlayFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.share(
            fragment.mVideoData.vodId,
            103
        )
    }
}
