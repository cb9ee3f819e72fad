/*
 * System notice with itemType 100, left open so that IMVideoSystemMsg inherits that type.
 */
package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

open class IMSystemMsg : IMMessageInfo(), IMMsgType {

    override val itemType: Int get() {
        return Integer.parseInt("100")
    }
}
