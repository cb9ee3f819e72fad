/* Stand-in for Tencent IM SDK's V2TIMAdvancedMsgListener (the SDK is native and not served for the JVM): receives whole messages from the in-process store. */
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
