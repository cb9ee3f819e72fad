/* Stand-in for TUIKit's ChatInfo (the customised TUIKit module is not published): which conversation a chat screen shows. */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** V2TIMConversation.V2TIM_C2C (default) or V2TIM_GROUP. */
    private int type = V2TIMConversation.V2TIM_C2C;
    /** The peer's user id, or the group id. */
    private String id;
    private String chatName;
    /** The logged-in user's IM id (project addition). */
    private String imId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }
}
