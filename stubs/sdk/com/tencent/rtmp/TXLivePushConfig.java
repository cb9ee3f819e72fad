/* Stand-in for LiteAV's TXLivePushConfig (native SDK, not runnable on a JVM): a plain holder of the pusher settings. */
package com.tencent.rtmp;

public class TXLivePushConfig {
    private int videoResolution;
    private int videoFPS = 20;
    private int videoBitrate = 1200;
    private boolean frontCamera = true;

    public int getVideoResolution() { return videoResolution; }
    public void setVideoResolution(int resolution) { this.videoResolution = resolution; }

    public int getVideoFPS() { return videoFPS; }
    public void setVideoFPS(int fps) { this.videoFPS = fps; }

    public int getVideoBitrate() { return videoBitrate; }
    public void setVideoBitrate(int kbps) { this.videoBitrate = kbps; }

    public boolean isFrontCamera() { return frontCamera; }
    public void setFrontCamera(boolean front) { this.frontCamera = front; }
}
