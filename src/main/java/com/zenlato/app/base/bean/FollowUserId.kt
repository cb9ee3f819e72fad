/*
 * Wraps a single user id; two instances are equal when ids match.
 */
package com.zenlato.app.base.bean

data class FollowUserId(
    val userId: Long
)
