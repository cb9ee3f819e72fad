/*
 * Comment notice list item holding the commenting user, the video id and cover, and the comment
 * id; its itemType is 103.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

class IMCommentMsg : IMMessageInfo(), IMMsgType {
    var user: IMUser? = null // 用户
    var vodId: Long = 0  // 视频Id
    var vodImg: String = ""  // 视频封面
    var commentId: Int? = null // 评论Id

    override val itemType: Int get() {
        return Integer.parseInt("103")
    }
}
