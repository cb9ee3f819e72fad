/* Stand-in for Tencent IM SDK's V2TIMCustomElem (the SDK is native and not served for the JVM): the payload of a custom message. */
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    private final byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }
}
