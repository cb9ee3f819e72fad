/*
 * Pairs a PushVideoShare with its list of User entries.
 */
package com.zenlato.app.base.bean.message

data class PushVideoShareWithUser(
    val share: PushVideoShare,
    val userList:List<User>
)
