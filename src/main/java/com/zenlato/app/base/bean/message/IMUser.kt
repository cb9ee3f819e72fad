/*
 * Immutable user with an id, an image and a nickname; equality compares all three fields.
 */
package com.zenlato.app.base.bean.message

data class IMUser(
    val userId: Long,
    val userImg: String,
    val nickname: String
)
