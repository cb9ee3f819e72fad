/* Stand-in for LiteAV's TXPlayerAuthBuilder (native SDK, not runnable on a JVM): names a VOD file by app id and file id. */
package com.tencent.rtmp;

public class TXPlayerAuthBuilder {
    private int appId;
    private String fileId;

    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
}
