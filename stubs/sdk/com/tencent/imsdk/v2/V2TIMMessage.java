/* Stand-in for Tencent IM SDK's V2TIMMessage (the SDK is native and not served for the JVM): a message held by the in-process store. */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    private final V2TIMElem elem;
    // Filled in when the message is sent.
    String msgID;
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    long seq;

    V2TIMMessage(V2TIMElem elem) {
        this.elem = elem;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** For a one-to-one message, the other party as seen by the logged-in user; null for group messages. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        if (sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser())) {
            return receiver;
        }
        return sender != null ? sender : receiver;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Send time in seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        if (elem instanceof V2TIMTextElem) {
            return V2TIM_ELEM_TYPE_TEXT;
        }
        if (elem instanceof V2TIMCustomElem) {
            return V2TIM_ELEM_TYPE_CUSTOM;
        }
        return V2TIM_ELEM_TYPE_NONE;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    /** True when the sender is the user logged in now. */
    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** No profile service: always null. */
    public String getNickName() {
        return null;
    }

    /** No profile service: always null. */
    public String getFaceUrl() {
        return null;
    }

    @Override
    public String toString() {
        return "V2TIMMessage{msgID=" + msgID + ", sender=" + sender + ", receiver=" + receiver
                + ", groupID=" + groupID + ", timestamp=" + timestamp + ", elemType=" + getElemType() + "}";
    }
}
