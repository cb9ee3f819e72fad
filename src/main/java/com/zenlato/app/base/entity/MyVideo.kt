/*
 * Adds favorite, hidden, like and view counts to HomeVideoData.
 */
package com.zenlato.app.base.entity

/**
 * The generated equals, hashCode and toString use only these constructor fields, not the inherited
 * HomeVideoData fields.
 */
data class MyVideo(
    val favoriteCount: Int,
    val isHide: Boolean,
    val likeId: Long,
    val showCount: Int?,
    val visitCount: Int? = 0
) : HomeVideoData()
