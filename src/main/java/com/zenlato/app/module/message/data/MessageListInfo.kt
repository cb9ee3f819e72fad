/*
 * Base for message list items; itemType returns msgType, so each row's layout is chosen by its
 * type code.
 */
package com.zenlato.app.module.message.data

import com.chad.library.adapter.base.entity.MultiItemEntity

open class MessageListInfo(internal val msgType: Int) : MultiItemEntity {

    override val itemType: Int get() {
        return msgType
    }
}
