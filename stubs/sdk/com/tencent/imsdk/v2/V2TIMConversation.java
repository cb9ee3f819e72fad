/* Stand-in for Tencent IM SDK's V2TIMConversation (the SDK is native and not served for the JVM): a conversation of the logged-in user, built from the in-process store. */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final int type;
    private final String peer;
    private final V2TIMMessage lastMessage;
    private final int unreadCount;

    V2TIMConversation(int type, String peer, V2TIMMessage lastMessage, int unreadCount) {
        this.type = type;
        this.peer = peer;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    /** "c2c_&lt;userID&gt;" or "group_&lt;groupID&gt;". */
    public String getConversationID() {
        return (type == V2TIM_GROUP ? "group_" : "c2c_") + peer;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return type == V2TIM_C2C ? peer : null;
    }

    public String getGroupID() {
        return type == V2TIM_GROUP ? peer : null;
    }

    /** No profile service: the user id or group id. */
    public String getShowName() {
        return peer;
    }

    /** The newest message, or null when there is none yet. */
    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "V2TIMConversation{" + getConversationID() + ", unread=" + unreadCount + ", last=" + lastMessage + "}";
    }
}
