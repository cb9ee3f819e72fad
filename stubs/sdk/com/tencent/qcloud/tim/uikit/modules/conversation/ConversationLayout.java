/* Stand-in for TUIKit's ConversationLayout (the customised TUIKit module is not published): lists the logged-in user's
 * conversations from the IM stand-in, newest first, and reloads when a message arrives or the window shows again.
 * The app's notice accounts 100-105 are listed as TYPE_SYSTEM rows with their notice names. */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationLayout extends LinearLayout {
    private static final int PAGE_SIZE = 100;
    /** The app's notice accounts and the names they are listed under. */
    private static final Map<String, String> SYSTEM_ACCOUNTS = new HashMap<>();

    static {
        SYSTEM_ACCOUNTS.put("100", "系统消息");
        SYSTEM_ACCOUNTS.put("101", "交付");
        SYSTEM_ACCOUNTS.put("102", "点赞");
        SYSTEM_ACCOUNTS.put("103", "评论");
        SYSTEM_ACCOUNTS.put("104", "分享");
        SYSTEM_ACCOUNTS.put("105", "关注");
    }

    private final ConversationListLayout conversationList;
    private boolean loadedOnce;
    private boolean defaultsOn;
    private boolean listening;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            loadConversationList();
        }
    };

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Starts following new messages so the list stays current. */
    public void initDefault() {
        defaultsOn = true;
        startListening();
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    /** Reads the conversations from the IM stand-in (none while logged out). */
    public void loadConversationList() {
        loadedOnce = true;
        V2TIMManager.getConversationManager().getConversationList(0, PAGE_SIZE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<ConversationInfo> rows = new ArrayList<>();
                for (V2TIMConversation c : result.getConversationList()) {
                    rows.add(toInfo(c));
                }
                conversationList.setData(rows);
            }

            @Override
            public void onError(int code, String desc) {
                conversationList.setData(new ArrayList<>());
            }
        });
    }

    private static ConversationInfo toInfo(V2TIMConversation c) {
        boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
        String id = group ? c.getGroupID() : c.getUserID();
        String systemName = group ? null : SYSTEM_ACCOUNTS.get(id);
        int type = systemName != null ? ConversationInfo.TYPE_SYSTEM : ConversationInfo.TYPE_COMMON;
        String title = systemName != null ? systemName : c.getShowName();
        MessageInfo last = c.getLastMessage() != null ? new MessageInfo(c.getLastMessage()) : null;
        return new ConversationInfo(type, id, c.getConversationID(), title, group, c.getUnreadCount(), last);
    }

    private void startListening() {
        if (!listening) {
            listening = true;
            V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (defaultsOn) {
            startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listening) {
            listening = false;
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Unread counts change while a chat is open elsewhere; refresh when shown again.
        if (visibility == VISIBLE && loadedOnce) {
            loadConversationList();
        }
    }
}
