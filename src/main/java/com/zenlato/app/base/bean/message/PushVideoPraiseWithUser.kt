/*
 * Pairs a PushVideoPraise with its list of User entries.
 */
package com.zenlato.app.base.bean.message

data class PushVideoPraiseWithUser(
    val praise: PushVideoPraise,
    val userList:List<User>
)
