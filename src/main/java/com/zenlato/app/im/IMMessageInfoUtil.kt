package com.zenlato.app.im

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil

/**
 * Builds the app's custom chat cards as TUIKit messages. The payload is the JSON envelope
 * {"type":1006|1007|1008,"data":{...}} that the chat holders read; the holder is chosen by "type".
 * The IM SDK stamps the logged-in IM account as the sender when the message is sent, so userId (the
 * app user sending the card) and the goods card's type (its fromType, also in the payload) are not
 * stored apart from the payload.
 */
object IMMessageInfoUtil {

    /** A goods card (type 1007). */
    @JvmStatic
    fun createCustomChatGoodMsg(json: String, type: Int, userId: String): MessageInfo =
        MessageInfoUtil.buildCustomMessage(json)

    /** An order card (type 1006) or a refund card (type 1008). */
    @JvmStatic
    fun createOrderCustomMessage(json: String, userId: String): MessageInfo =
        MessageInfoUtil.buildCustomMessage(json)
}
