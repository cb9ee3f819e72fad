/*
 * Describes one video with its title, url, start time and user fields; comment_sum, is_follow,
 * is_zan and zan_sum are var, so they can be changed in place.
 */
package com.zenlato.app.base.entity

data class VideoDetail(
    val avatar: String,
    var comment_sum: Int,
    val id: Int,
    var is_follow: Int,
    var is_zan: Int,
    val share_sum: Int,
    val start_time: String,
    val title: String,
    val url: String,
    val user_id: Int,
    val username: String,
    var zan_sum: Int
)
