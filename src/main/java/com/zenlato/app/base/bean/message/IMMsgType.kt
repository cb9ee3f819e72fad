/*
 * Makes message classes MultiItemEntity items, so a multi-type adapter can read each one's
 * itemType.
 */
package com.zenlato.app.base.bean.message

import com.chad.library.adapter.base.entity.MultiItemEntity

interface IMMsgType : MultiItemEntity {
    // 消息类型
    override val itemType: Int
}
