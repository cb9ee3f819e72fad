/* Stand-in for LiteAV's TXVodPlayConfig (native SDK, not runnable on a JVM): a plain holder of the VOD player settings. */
package com.tencent.rtmp;

public class TXVodPlayConfig {
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;
    private String cacheFolderPath;
    private int maxCacheItems;

    public int getConnectRetryCount() { return connectRetryCount; }
    public void setConnectRetryCount(int count) { this.connectRetryCount = count; }

    public int getConnectRetryInterval() { return connectRetryInterval; }
    public void setConnectRetryInterval(int interval) { this.connectRetryInterval = interval; }

    public String getCacheFolderPath() { return cacheFolderPath; }
    public void setCacheFolderPath(String path) { this.cacheFolderPath = path; }

    public int getMaxCacheItems() { return maxCacheItems; }
    public void setMaxCacheItems(int max) { this.maxCacheItems = max; }
}
