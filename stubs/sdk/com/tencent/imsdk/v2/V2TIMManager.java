/* Stand-in for Tencent IM SDK's V2TIMManager (the SDK loads native code and needs Tencent's IM cloud): an in-process message store.
 * One process-wide store holds every message sent in this process. Login records the current user; sending stores the
 * message (sender = the logged-in user), returns it to the callback, then hands it to the registered listeners (the
 * receiver of a one-to-one message lives in the same process; a group message reaches the listeners while the logged-in
 * user belongs to the group). History and conversations are answered from the store; the conversation listener is told
 * of the logged-in user's conversations after a login (the SDK's sync), a send and a read. Callbacks run on the calling thread. */
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything is kept in memory for the life of the process, with no server and nothing saved,
 * whereas the SDK keeps accounts, messages and groups on Tencent's IM cloud.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_GROUP_NOT_FOUND = 10010;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    private final Object lock = new Object();
    private int sdkAppID;
    private String loginUser;
    private long nextSeq = 1;
    /** Stored messages, oldest first. */
    private final List<V2TIMMessage> messages = new ArrayList<>();
    /** groupID -> users who joined and did not quit. */
    private final Map<String, Set<String>> joinedMembers = new HashMap<>();
    /** groupID -> users taking part (joined, or sent to the group) and who did not quit. */
    private final Map<String, Set<String>> participants = new HashMap<>();
    /** "user|conversationID" -> sequence number of the newest message the user has read. */
    private final Map<String, Long> readSeq = new HashMap<>();
    private final List<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMAdvancedMsgListener> advancedListeners = new CopyOnWriteArrayList<>();
    volatile V2TIMConversationListener conversationListener;

    V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /**
     * The context, config and sdkAppID change nothing else here, and the listener hears
     * onConnecting and onConnectSuccess before the call returns, unlike the SDK, which reports its
     * connection to the cloud later.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        synchronized (lock) {
            this.sdkAppID = sdkAppID;
        }
        if (listener != null) {
            listener.onConnecting();
            listener.onConnectSuccess();
        }
        return true;
    }

    /**
     * Any non-empty userSig is accepted, whereas the SDK has the server verify the userSig for the
     * app before the login succeeds.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            if (callback != null) {
                callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            }
            return;
        }
        synchronized (lock) {
            loginUser = userID;
        }
        if (callback != null) {
            callback.onSuccess();
        }
        // the sync after a login: a device starting empty learns of each of the user's conversations
        conversationsChanged(true, 0, null);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (lock) {
            loginUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getLoginUser() {
        synchronized (lock) {
            return loginUser;
        }
    }

    /**
     * Never answers V2TIM_STATUS_LOGINING, since login here finishes within the call, unlike the
     * SDK, which is in that state while its login request is pending.
     */
    public int getLoginStatus() {
        synchronized (lock) {
            return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
        }
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleListeners.contains(listener)) {
            simpleListeners.add(listener);
        }
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleListeners.remove(listener);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMTextElem(text)), userID, null, false, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMCustomElem(customData)), userID, null, false, callback);
    }

    /**
     * The priority argument is ignored, while the SDK uses it to choose which group messages to
     * drop when the group's traffic is throttled.
     */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMTextElem(text)), null, groupID, false, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMCustomElem(customData)), null, groupID, false, callback);
    }

    /**
     * Any non-empty group id is joined and the message is ignored, whereas the SDK asks the
     * server, which rejects a group that does not exist.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int error = 0;
        synchronized (lock) {
            if (loginUser == null) {
                error = ERR_NOT_LOGGED_IN;
            } else if (groupID == null || groupID.isEmpty()) {
                error = ERR_INVALID_PARAMETERS;
            } else {
                members(joinedMembers, groupID).add(loginUser);
                members(participants, groupID).add(loginUser);
            }
        }
        finish(callback, error);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int error = 0;
        synchronized (lock) {
            if (loginUser == null) {
                error = ERR_NOT_LOGGED_IN;
            } else if (groupID == null || groupID.isEmpty()) {
                error = ERR_INVALID_PARAMETERS;
            } else {
                members(joinedMembers, groupID).remove(loginUser);
                members(participants, groupID).remove(loginUser);
            }
        }
        finish(callback, error);
    }

    // ---- store, used by the managers ----

    static void finish(V2TIMCallback callback, int error) {
        if (callback == null) {
            return;
        }
        if (error == 0) {
            callback.onSuccess();
        } else {
            callback.onError(error, describe(error));
        }
    }

    static String describe(int error) {
        switch (error) {
            case ERR_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_INVALID_PARAMETERS:
                return "invalid parameters";
            case ERR_GROUP_NOT_FOUND:
                return "group not found";
            default:
                return "error " + error;
        }
    }

    private static Set<String> members(Map<String, Set<String>> map, String groupID) {
        Set<String> set = map.get(groupID);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(groupID, set);
        }
        return set;
    }

    /** Sends msg to the user receiver or, when groupID is given, to that group. Returns the message id, or null on error. */
    String send(V2TIMMessage msg, String receiver, String groupID, boolean onlineUserOnly, V2TIMValueCallback<V2TIMMessage> callback) {
        boolean group = groupID != null && !groupID.isEmpty();
        boolean deliver;
        boolean resend = false;
        int error = 0;
        synchronized (lock) {
            if (loginUser == null) {
                error = ERR_NOT_LOGGED_IN;
            } else if (msg == null || (!group && (receiver == null || receiver.isEmpty()))) {
                error = ERR_INVALID_PARAMETERS;
            } else if (msg.msgID != null) {
                // Already sent (a retry): nothing new to store or deliver.
                resend = true;
            } else {
                msg.sender = loginUser;
                msg.receiver = group ? null : receiver;
                msg.groupID = group ? groupID : null;
                // Taken from this device's clock in seconds, whereas the SDK stamps messages with
                // server time.
                msg.timestamp = System.currentTimeMillis() / 1000;
                msg.seq = nextSeq++;
                // Ids come from a counter that starts again at 1 in each process, so they can
                // repeat across runs, unlike the SDK's unique message ids.
                msg.msgID = "msg_" + msg.seq;
                if (!onlineUserOnly) {
                    messages.add(msg);
                }
                if (group) {
                    members(participants, groupID).add(loginUser);
                }
            }
            deliver = error == 0 && !resend
                    && (!group || members(participants, groupID).contains(loginUser));
        }
        if (error != 0) {
            if (callback != null) {
                callback.onError(error, describe(error));
            }
            return null;
        }
        if (callback != null) {
            callback.onSuccess(msg);
        }
        if (deliver) {
            // Listeners in this process also receive the sender's own message, unlike the SDK,
            // which does not pass messages sent from a device to that device's receive callbacks.
            deliver(msg);
        }
        if (!onlineUserOnly && !resend) {
            conversationsChanged(false, group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C, group ? groupID : receiver);
        }
        return msg.msgID;
    }

    private void deliver(V2TIMMessage msg) {
        V2TIMTextElem text = msg.getTextElem();
        V2TIMCustomElem custom = msg.getCustomElem();
        for (V2TIMSimpleMsgListener listener : simpleListeners) {
            if (msg.groupID == null) {
                V2TIMUserInfo sender = new V2TIMUserInfo(msg.sender, msg.getNickName(), msg.getFaceUrl());
                if (text != null) {
                    listener.onRecvC2CTextMessage(msg.msgID, sender, text.getText());
                } else if (custom != null) {
                    listener.onRecvC2CCustomMessage(msg.msgID, sender, custom.getData());
                }
            } else {
                V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo(msg.sender, msg.getNickName(), msg.getFaceUrl());
                if (text != null) {
                    listener.onRecvGroupTextMessage(msg.msgID, msg.groupID, sender, text.getText());
                } else if (custom != null) {
                    listener.onRecvGroupCustomMessage(msg.msgID, msg.groupID, sender, custom.getData());
                }
            }
        }
        for (V2TIMAdvancedMsgListener listener : advancedListeners) {
            listener.onRecvNewMessage(msg);
        }
    }

    private static boolean inC2C(V2TIMMessage m, String user, String peer) {
        return m.groupID == null
                && ((user.equals(m.sender) && peer.equals(m.receiver)) || (peer.equals(m.sender) && user.equals(m.receiver)));
    }

    /** Stored messages of a one-to-one (groupID null) or group conversation of the logged-in user, newest first. */
    List<V2TIMMessage> history(String userID, String groupID, int count, V2TIMMessage last) throws IMException {
        synchronized (lock) {
            if (loginUser == null) {
                throw new IMException(ERR_NOT_LOGGED_IN);
            }
            String peer = groupID != null ? groupID : userID;
            if (peer == null || peer.isEmpty()) {
                throw new IMException(ERR_INVALID_PARAMETERS);
            }
            long before = last != null && last.seq > 0 ? last.seq : Long.MAX_VALUE;
            List<V2TIMMessage> result = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
                V2TIMMessage m = messages.get(i);
                if (m.seq >= before) {
                    continue;
                }
                boolean match = groupID != null ? groupID.equals(m.groupID) : inC2C(m, loginUser, userID);
                if (match) {
                    result.add(m);
                }
            }
            return result;
        }
    }

    /** Marks every message of the conversation as read for the logged-in user. */
    void markRead(int type, String peer) throws IMException {
        synchronized (lock) {
            if (loginUser == null) {
                throw new IMException(ERR_NOT_LOGGED_IN);
            }
            if (peer == null || peer.isEmpty()) {
                throw new IMException(ERR_INVALID_PARAMETERS);
            }
            readSeq.put(loginUser + "|" + type + "|" + peer, nextSeq - 1);
        }
        conversationsChanged(false, type, peer);
    }

    /** Tells the conversation listener of the logged-in user's conversation type/peer, or of all of them when peer is null. */
    private void conversationsChanged(boolean isNew, int type, String peer) {
        V2TIMConversationListener listener = conversationListener;
        if (listener == null) {
            return;
        }
        List<V2TIMConversation> changed;
        try {
            changed = peer == null ? conversations() : Collections.singletonList(conversation(type, peer));
        } catch (IMException e) {
            return;
        }
        if (changed.isEmpty()) {
            return;
        }
        if (isNew) {
            listener.onNewConversation(changed);
        } else {
            listener.onConversationChanged(changed);
        }
    }

    /** One conversation of the logged-in user (it may have no messages yet). */
    V2TIMConversation conversation(int type, String peer) throws IMException {
        synchronized (lock) {
            if (loginUser == null) {
                throw new IMException(ERR_NOT_LOGGED_IN);
            }
            if (peer == null || peer.isEmpty()) {
                throw new IMException(ERR_INVALID_PARAMETERS);
            }
            V2TIMMessage last = null;
            for (int i = messages.size() - 1; i >= 0 && last == null; i--) {
                V2TIMMessage m = messages.get(i);
                if (type == V2TIMConversation.V2TIM_GROUP ? peer.equals(m.groupID) : inC2C(m, loginUser, peer)) {
                    last = m;
                }
            }
            return new V2TIMConversation(type, peer, last, unread(type, peer));
        }
    }

    /** The logged-in user's conversations, the one with the newest message first. */
    List<V2TIMConversation> conversations() throws IMException {
        synchronized (lock) {
            if (loginUser == null) {
                throw new IMException(ERR_NOT_LOGGED_IN);
            }
            // key "type|peer" -> newest message; walking newest first keeps the order.
            Map<String, V2TIMMessage> newest = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                V2TIMMessage m = messages.get(i);
                String key;
                if (m.groupID != null) {
                    Set<String> members = participants.get(m.groupID);
                    if (members == null || !members.contains(loginUser)) {
                        continue;
                    }
                    key = V2TIMConversation.V2TIM_GROUP + "|" + m.groupID;
                } else if (loginUser.equals(m.sender)) {
                    key = V2TIMConversation.V2TIM_C2C + "|" + m.receiver;
                } else if (loginUser.equals(m.receiver)) {
                    key = V2TIMConversation.V2TIM_C2C + "|" + m.sender;
                } else {
                    continue;
                }
                if (!newest.containsKey(key)) {
                    newest.put(key, m);
                }
            }
            List<V2TIMConversation> result = new ArrayList<>();
            for (Map.Entry<String, V2TIMMessage> e : newest.entrySet()) {
                int bar = e.getKey().indexOf('|');
                int type = Integer.parseInt(e.getKey().substring(0, bar));
                String peer = e.getKey().substring(bar + 1);
                result.add(new V2TIMConversation(type, peer, e.getValue(), unread(type, peer)));
            }
            return result;
        }
    }

    private int unread(int type, String peer) {
        Long read = readSeq.get(loginUser + "|" + type + "|" + peer);
        long after = read != null ? read : 0;
        int count = 0;
        for (V2TIMMessage m : messages) {
            if (m.seq <= after || loginUser.equals(m.sender)) {
                continue;
            }
            if (type == V2TIMConversation.V2TIM_GROUP ? peer.equals(m.groupID) : inC2C(m, loginUser, peer)) {
                count++;
            }
        }
        return count;
    }

    /** Group info: the number of users who joined and did not quit; null for a group nobody joined or wrote to. */
    V2TIMGroupInfo groupInfo(String groupID) {
        synchronized (lock) {
            Set<String> joined = joinedMembers.get(groupID);
            if (joined == null && !participants.containsKey(groupID)) {
                return null;
            }
            // The count includes every member who joined, online or not, whereas the SDK's online
            // count includes only members currently online.
            return new V2TIMGroupInfo(groupID, joined == null ? 0 : joined.size());
        }
    }

    /** An error code travelling from the store to a callback. */
    static final class IMException extends Exception {
        final int code;

        IMException(int code) {
            super(describe(code));
            this.code = code;
        }
    }
}
