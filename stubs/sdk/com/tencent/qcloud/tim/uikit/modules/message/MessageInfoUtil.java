/* Stand-in for TUIKit's MessageInfoUtil (the customised TUIKit module is not published): builds outgoing chat messages. */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    private MessageInfoUtil() {
    }

    public static MessageInfo buildTextMessage(String message) {
        return new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(message));
    }

    /** A custom message whose payload is data (usually JSON) in UTF-8. */
    public static MessageInfo buildCustomMessage(String data) {
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        return new MessageInfo(V2TIMManager.getMessageManager().createCustomMessage(bytes));
    }
}
