/*
 * Holds a list of commenting users for one video and comment, and has no itemType.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

class IMCommentMsgWrapper : IMMessageInfo() {
    var users: List<IMUser>? = null
    var vodId: Long = 0
    var vodImg: String = ""
    var commentId: Int? = null // 评论Id
}
