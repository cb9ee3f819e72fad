/* Stand-in for Tencent IM SDK's V2TIMElem (the SDK is native and not served for the JVM): one element of a message; elements form a chain. */
package com.tencent.imsdk.v2;

public class V2TIMElem {
    V2TIMElem nextElem;

    public V2TIMElem getNextElem() {
        return nextElem;
    }
}
