/*
 * Calls followUser with the tag of ivFollowUser, which must be an Int or the cast throws.
 */
package com.zenlato.app.module.media.ui.activity

class VideoPlayFragmentOnViewCreated21(
    private val fragment: VideoPlayFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.followUser(fragment.ivFollowUser.tag as Int)
    }
}
