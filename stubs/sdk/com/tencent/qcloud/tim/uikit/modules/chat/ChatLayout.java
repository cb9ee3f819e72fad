/* Stand-in for TUIKit's ChatLayout (the customised TUIKit module is not published): a chat screen built in code: a
 * title bar, the message list of one conversation (loaded from the IM stand-in's store, older pages on scrolling to the
 * top, new messages of the conversation added as they arrive) and an input that sends text through the IM stand-in. */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private static final int PAGE_SIZE = 20;

    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final MessageListAdapter adapter = new MessageListAdapter();
    private ChatInfo chatInfo;
    private boolean loading;
    private boolean noMore;
    private boolean listening;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (msg == null || !belongsHere(msg)) {
                return;
            }
            if (adapter.addMessage(new MessageInfo(msg))) {
                messageLayout.scrollToEnd();
            }
            markRead();
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        messageLayout.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Wires the default parts: the message list's adapter and paging, and sending from the input. */
    public void initDefault() {
        if (messageLayout.getAdapter() != adapter) {
            messageLayout.setAdapter(adapter);
        }
        messageLayout.setLoadMoreHandler(() -> loadMessages(true));
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Shows the conversation: loads its newest messages and listens for new ones. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        if (messageLayout.getAdapter() != adapter) {
            messageLayout.setAdapter(adapter);
        }
        inputLayout.setChatInfo(chatInfo);
        if (chatInfo == null) {
            adapter.setData(new ArrayList<>());
            stopListening();
            return;
        }
        titleBar.getMiddleTitle().setText(chatInfo.getChatName());
        noMore = false;
        loading = false;
        adapter.setData(new ArrayList<>());
        loadMessages(false);
        startListening();
    }

    /** Sends msg to the chat's peer (one-to-one or group by the ChatInfo's type) and shows it once sent. */
    public void sendMessage(final MessageInfo msg, boolean retry) {
        if (msg == null || chatInfo == null) {
            return;
        }
        boolean group = isGroup();
        V2TIMManager.getMessageManager().sendMessage(msg.getTimMessage(), group ? null : chatInfo.getId(),
                group ? chatInfo.getId() : null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        adapter.addMessage(msg);
                        messageLayout.scrollToEnd();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(getContext(), "发送失败: " + desc, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isGroup() {
        return chatInfo != null && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    private boolean belongsHere(V2TIMMessage msg) {
        if (chatInfo == null || chatInfo.getId() == null) {
            return false;
        }
        if (isGroup()) {
            return chatInfo.getId().equals(msg.getGroupID());
        }
        return msg.getGroupID() == null && chatInfo.getId().equals(msg.getUserID());
    }

    private void loadMessages(final boolean older) {
        if (chatInfo == null || loading || (older && noMore)) {
            return;
        }
        V2TIMMessage last = null;
        if (older) {
            MessageInfo oldest = adapter.getItem(1);
            if (oldest == null) {
                return;
            }
            last = oldest.getTimMessage();
        }
        loading = true;
        final ChatInfo requested = chatInfo;
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                loading = false;
                if (requested != chatInfo) {
                    return;
                }
                if (messages == null) {
                    messages = new ArrayList<>();
                }
                if (messages.size() < PAGE_SIZE) {
                    noMore = true;
                }
                List<MessageInfo> infos = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    infos.add(new MessageInfo(messages.get(i)));
                }
                if (older) {
                    adapter.addOlder(infos);
                } else {
                    adapter.setData(infos);
                    messageLayout.scrollToEnd();
                    markRead();
                }
            }

            @Override
            public void onError(int code, String desc) {
                loading = false;
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), PAGE_SIZE, last, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), PAGE_SIZE, last, callback);
        }
    }

    private void markRead() {
        if (chatInfo == null || chatInfo.getId() == null) {
            return;
        }
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }

    private void startListening() {
        if (!listening) {
            listening = true;
            V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        }
    }

    private void stopListening() {
        if (listening) {
            listening = false;
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (chatInfo != null && !listening) {
            // Back on screen after being detached: catch up with what arrived meanwhile.
            noMore = false;
            loadMessages(false);
            startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopListening();
        super.onDetachedFromWindow();
    }
}
