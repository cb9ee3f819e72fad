/*
 * Gathers the users from follow notices into one list, without an itemType.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

/**
 * 被关注包装类
 */
class IMFollowMsgWrapper : IMMessageInfo() {
    var users: List<IMUser>? = null
}
