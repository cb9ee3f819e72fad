/* Stand-in for Tencent IM SDK's V2TIMSDKListener (the SDK is native and not served for the JVM): connection events of the in-process store. */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }
}
