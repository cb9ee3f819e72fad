package com.zenlato.app.module.message.data

/**
 * Fields shared by every IM notice from the system accounts (100–105), read by Gson from the
 * custom message's "data" object.
 */
open class IMMessageInfo {
    var title: String? = null
    var content: String? = null
    var img: String? = null
    /**
     * Keeps "" when the JSON has no createTime.
     */
    var createTime: String = ""
    /**
     * Stays 0 when the notice carries no refId.
     */
    var refId: Long = 0
}
