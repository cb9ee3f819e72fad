/* Stand-in for TUIKit's MessageInfo (the customised TUIKit module is not published): a chat list entry wrapping one IM message. */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import java.nio.charset.StandardCharsets;

public class MessageInfo {
    public static final int MSG_TYPE_UNKNOWN = -1;
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_CUSTOM = 128;

    private final V2TIMMessage timMessage;
    private final long createTime = System.currentTimeMillis() / 1000;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    /** The IM message id; null until the message has been sent. */
    public String getId() {
        return timMessage.getMsgID();
    }

    /** A message built here and not yet sent is the user's own. */
    public boolean isSelf() {
        return timMessage.getSender() == null || timMessage.isSelf();
    }

    public String getFromUser() {
        String sender = timMessage.getSender();
        return sender != null ? sender : V2TIMManager.getInstance().getLoginUser();
    }

    public boolean isGroup() {
        return timMessage.getGroupID() != null;
    }

    public int getMsgType() {
        switch (timMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return MSG_TYPE_TEXT;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return MSG_TYPE_CUSTOM;
            default:
                return MSG_TYPE_UNKNOWN;
        }
    }

    /** The text of a text message, or the payload of a custom message as a string. */
    public Object getExtra() {
        V2TIMTextElem text = timMessage.getTextElem();
        if (text != null) {
            return text.getText();
        }
        V2TIMCustomElem custom = timMessage.getCustomElem();
        if (custom != null) {
            return new String(custom.getData(), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Send time in seconds (creation time while unsent). */
    public long getMsgTime() {
        long t = timMessage.getTimestamp();
        return t > 0 ? t : createTime;
    }
}
