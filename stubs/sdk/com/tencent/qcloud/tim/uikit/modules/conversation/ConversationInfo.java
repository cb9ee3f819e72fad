/* Stand-in for TUIKit's ConversationInfo (the customised TUIKit module is not published): one row of the conversation list. */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ConversationInfo {
    /** An ordinary one-to-one or group chat. */
    public static final int TYPE_COMMON = 1;
    /** A notice account of the app (see ConversationLayout), whose messages are listed, not chatted with. */
    public static final int TYPE_SYSTEM = 2;

    private final int type;
    private final String id;
    private final String conversationId;
    private final String title;
    private final boolean group;
    private final int unRead;
    private final MessageInfo lastMessage;

    ConversationInfo(int type, String id, String conversationId, String title, boolean group, int unRead, MessageInfo lastMessage) {
        this.type = type;
        this.id = id;
        this.conversationId = conversationId;
        this.title = title;
        this.group = group;
        this.unRead = unRead;
        this.lastMessage = lastMessage;
    }

    public int getType() {
        return type;
    }

    /** The peer's user id, or the group id. */
    public String getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    public int getUnRead() {
        return unRead;
    }

    public MessageInfo getLastMessage() {
        return lastMessage;
    }

    /** Time of the last message in seconds, 0 when there is none. */
    public long getLastMessageTime() {
        return lastMessage != null ? lastMessage.getMsgTime() : 0;
    }
}
