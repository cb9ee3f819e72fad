/* Stand-in for Tencent IM SDK's V2TIMOfflinePushInfo (the SDK is native and not served for the JVM): offline push options; there is no push service, so it carries nothing. */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    public V2TIMOfflinePushInfo() {
    }
}
