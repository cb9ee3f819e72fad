package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

/**
 * share & praise msg wrapper
 */
open class IMShareMsgWrapper : IMMessageInfo() {
    /**
     * Nullable, so callers must treat null the same as no users.
     */
    var users: List<IMUser>? = null
    var vodId: Long = 0  // 视频Id
    var vodImg: String = "" // 视频封面
}
