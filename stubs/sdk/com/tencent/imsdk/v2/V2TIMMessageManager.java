/* Stand-in for Tencent IM SDK's V2TIMMessageManager (the SDK is native and not served for the JVM): creates, sends and
 * reads back messages of the in-process store kept by V2TIMManager. Callbacks run on the calling thread. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageManager {
    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(new V2TIMCustomElem(data));
    }

    /** Sends to the user receiver, or to groupID when it is given. onlineUserOnly messages are delivered but not stored. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        return V2TIMManager.getInstance().send(message, receiver, groupID, onlineUserOnly, callback);
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        List<V2TIMAdvancedMsgListener> listeners = V2TIMManager.getInstance().advancedListeners;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        V2TIMManager.getInstance().advancedListeners.remove(listener);
    }

    /** Up to count messages with userID older than lastMsg (all when lastMsg is null), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(userID, null, count, lastMsg, callback);
    }

    /** Up to count messages of groupID older than lastMsg (all when lastMsg is null), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(null, groupID == null ? "" : groupID, count, lastMsg, callback);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead(V2TIMConversation.V2TIM_C2C, userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead(V2TIMConversation.V2TIM_GROUP, groupID, callback);
    }

    private static void history(String userID, String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> list;
        try {
            list = V2TIMManager.getInstance().history(userID, groupID, count, lastMsg);
        } catch (V2TIMManager.IMException e) {
            if (callback != null) {
                callback.onError(e.code, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    private static void markRead(int type, String peer, V2TIMCallback callback) {
        int error = 0;
        try {
            V2TIMManager.getInstance().markRead(type, peer);
        } catch (V2TIMManager.IMException e) {
            error = e.code;
        }
        V2TIMManager.finish(callback, error);
    }
}
