/* Stand-in for Tencent IM SDK's V2TIMConversationListener (the SDK is native and not served for the JVM): told of the
 * logged-in user's conversations that the in-process store adds or changes. */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
