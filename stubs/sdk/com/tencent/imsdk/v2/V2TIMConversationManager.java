/* Stand-in for Tencent IM SDK's V2TIMConversationManager (the SDK is native and not served for the JVM): the logged-in
 * user's conversations, built from the in-process store kept by V2TIMManager. Callbacks run on the calling thread. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    public void setConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.getInstance().conversationListener = listener;
    }

    /** conversationID is "c2c_&lt;userID&gt;" or "group_&lt;groupID&gt;"; an id without a prefix is taken as a user id. */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        int type = V2TIMConversation.V2TIM_C2C;
        String peer = conversationID;
        if (conversationID != null && conversationID.startsWith("c2c_")) {
            peer = conversationID.substring(4);
        } else if (conversationID != null && conversationID.startsWith("group_")) {
            type = V2TIMConversation.V2TIM_GROUP;
            peer = conversationID.substring(6);
        }
        V2TIMConversation conversation;
        try {
            conversation = V2TIMManager.getInstance().conversation(type, peer);
        } catch (V2TIMManager.IMException e) {
            if (callback != null) {
                callback.onError(e.code, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(conversation);
        }
    }

    /** A page of conversations, newest first; nextSeq is the index to start from (0 for the first page). */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> all;
        try {
            all = V2TIMManager.getInstance().conversations();
        } catch (V2TIMManager.IMException e) {
            if (callback != null) {
                callback.onError(e.code, e.getMessage());
            }
            return;
        }
        int from = (int) Math.max(0, Math.min(nextSeq, all.size()));
        int to = Math.min(all.size(), from + Math.max(0, count));
        List<V2TIMConversation> page = new ArrayList<>(all.subList(from, to));
        if (callback != null) {
            callback.onSuccess(new V2TIMConversationResult(to, to >= all.size(), page));
        }
    }
}
