/* Stand-in for LiteAV's TXLivePlayConfig (native SDK, not runnable on a JVM): a plain holder of the live player settings. */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    private boolean autoAdjustCacheTime = true;
    private float cacheTime = 5f;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;

    public boolean isAutoAdjustCacheTime() { return autoAdjustCacheTime; }
    public void setAutoAdjustCacheTime(boolean enable) { this.autoAdjustCacheTime = enable; }

    public float getCacheTime() { return cacheTime; }
    public void setCacheTime(float seconds) { this.cacheTime = seconds; }

    public int getConnectRetryCount() { return connectRetryCount; }
    public void setConnectRetryCount(int count) { this.connectRetryCount = count; }

    public int getConnectRetryInterval() { return connectRetryInterval; }
    public void setConnectRetryInterval(int interval) { this.connectRetryInterval = interval; }
}
