/*
 * Immutable record of one comment, holding its author name, avatar, text, start time and like
 * data.
 */
package com.zenlato.app.base.entity

data class Comment(val avatar: String,
                   val comment_id: Int,
                   val content: String,
                   val is_zan: Int,
                   val start_time: String,
                   val username: String,
                   val zan_sum: Int)
