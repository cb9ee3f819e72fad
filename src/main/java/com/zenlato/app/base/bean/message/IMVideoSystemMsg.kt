/*
 * Video system notice that adds a type code, three nullable captions and three nullable info
 * strings, and keeps IMSystemMsg's itemType 100.
 */
package com.zenlato.app.base.bean.message

/**
 * Video System Msg
 */
class IMVideoSystemMsg : IMSystemMsg() {
    var type: Int = 0
    var caption1: String? = null
    var caption2: String? = null
    var caption3: String? = null
    var info1: String? = null
    var info2: String? = null
    var info3: String? = null
}
