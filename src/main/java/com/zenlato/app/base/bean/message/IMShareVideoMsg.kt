/*
 * Share notice holding the user plus the video id and cover; IMPraiseMsg subclasses it and swaps
 * itemType 104 for 102.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

/**
 * 视频分享通知、点赞视频通知
 */
open class IMShareVideoMsg : IMMessageInfo(), IMMsgType {

    var user: IMUser? = null // 用户
    var vodId: Long = 0  // 视频Id
    var vodImg: String = ""  // 视频封面

    override val itemType: Int get() {
        return Integer.parseInt("104")
    }
}
