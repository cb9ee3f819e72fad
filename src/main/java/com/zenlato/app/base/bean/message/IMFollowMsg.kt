/*
 * Follow notice naming the following user; it reports itemType 105 so the list can pick its
 * layout.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

class IMFollowMsg : IMMessageInfo(), IMMsgType {
    var user: IMUser? = null

    override val itemType: Int get() {
        return Integer.parseInt("105")
    }
}
