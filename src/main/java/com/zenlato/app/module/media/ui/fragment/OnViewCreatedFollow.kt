/*
 * Click action that follows or unfollows using the Int stored in ivFollowUser's tag; the cast
 * throws if that tag is not an Int.
 */
package com.zenlato.app.module.media.ui.fragment

internal class OnViewCreatedFollow(private val fragment: PlayVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.followUser(fragment.ivFollowUser.tag as Int)
    }
}
