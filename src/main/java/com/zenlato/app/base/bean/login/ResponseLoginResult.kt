/*
 * Models a login reply as four nullable sections: token, user, WeChat binding and extra data. Each
 * nested type is an immutable data class.
 */
package com.zenlato.app.base.bean.login

import com.zenlato.app.base.bean.user.UserInfo

data class ResponseLoginResult(
    val token: Token?,
    val user: UserInfo?,
    val wechat: WeChat?,
    val extra: Extra?
) {
    data class Token(
        val access: String,
        val accessExpireHour: Long,
        val refresh: String,
        val imExpireDay: Long,
        val imSign: String,
        val refreshExpireDay: Long
    )
    data class WeChat(
        val wechatBindId: Long,
        val wechatName: String?
    )

    /**
     * Both lists are declared non-null but may be empty.
     */
    data class Extra(
        val favoriteVodIds: List<Long>,
        val followUserIds: List<Long>
    )
}
