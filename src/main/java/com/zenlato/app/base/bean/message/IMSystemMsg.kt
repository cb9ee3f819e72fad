package com.zenlato.app.base.bean.message

import com.zenlato.app.module.message.data.IMMessageInfo

open class IMSystemMsg : IMMessageInfo(), IMMsgType {

    /**
     * Item type 100; IMVideoSystemMsg inherits it, so video system notices use the same row.
     */
    override fun getItemType(): Int {
        return Integer.parseInt("100")
    }
}
