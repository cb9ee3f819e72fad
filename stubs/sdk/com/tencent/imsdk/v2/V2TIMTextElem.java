/* Stand-in for Tencent IM SDK's V2TIMTextElem (the SDK is native and not served for the JVM): the text of a text message. */
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
