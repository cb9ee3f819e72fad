/* Stand-in for Tencent IM SDK's V2TIMSendCallback (the SDK is native and not served for the JVM): result of sending a message, with progress. */
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
