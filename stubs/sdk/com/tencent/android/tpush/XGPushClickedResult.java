/* Stand-in for XG push's XGPushClickedResult (Tencent push, a cloud service): a clicked notification, built from a broadcast's extras. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;
    private final int pushChannel;

    public XGPushClickedResult(String title, String content, String customContent, int pushChannel) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.pushChannel = pushChannel;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getCustomContent() { return customContent; }

    public int getPushChannel() { return pushChannel; }

    @Override
    public String toString() {
        return "XGPushClickedResult{title=" + title + ", content=" + content + ", customContent=" + customContent
                + ", pushChannel=" + pushChannel + "}";
    }
}
