/* Stand-in for Tencent IM SDK's V2TIMSDKConfig (the SDK is native and not served for the JVM): init options, none needed by the in-process store. */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public V2TIMSDKConfig() {
    }
}
