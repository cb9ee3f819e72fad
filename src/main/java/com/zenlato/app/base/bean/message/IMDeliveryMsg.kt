/*
 * Submission review notice with no fields of its own; its list itemType is always 101.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

/**
 * 投稿审核通知
 */
class IMDeliveryMsg : IMMessageInfo(), IMMsgType {
    override val itemType: Int get() {
        return Integer.parseInt("101")
    }
}
