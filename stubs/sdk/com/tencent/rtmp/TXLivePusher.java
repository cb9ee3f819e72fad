/* Stand-in for LiteAV's TXLivePusher (native camera pusher, not runnable on a JVM): no capture or upload; it records the url and preview view, keeps the push state and reports PUSH_EVT_PUSH_BEGIN on the main looper. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private TXCloudVideoView previewView;
    private ITXLivePushListener listener;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean muted;
    private boolean frontCamera = true;
    private int session;

    public TXLivePusher(Context context) {
        this.context = context;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        if (config != null) frontCamera = config.isFrontCamera();
    }

    public TXLivePushConfig getConfig() { return config; }

    public void setPushListener(ITXLivePushListener listener) { this.listener = listener; }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        if (view != null) view.onResume();
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (previewView != null && clearLastFrame) previewView.stop(true);
        previewView = null;
    }

    public int startPusher(String pushUrl) {
        if (pushUrl == null || pushUrl.isEmpty()) return -1;
        session++;
        url = pushUrl;
        pushing = true;
        paused = false;
        final int s = session;
        mainHandler.post(() -> {
            if (s != session) return;
            ITXLivePushListener l = listener;
            if (l != null) l.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, new Bundle());
        });
        return 0;
    }

    public void stopPusher() {
        session++;
        pushing = false;
        paused = false;
        url = null;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        if (pushing) paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Only the flag flips here. The real pusher switches the capturing camera between front and
     * back.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * No filter is applied and this always returns true. The real pusher applies the beauty,
     * whitening and ruddy levels to the captured video.
     */
    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        return true;
    }

    public String getPushUrl() {
        return url;
    }
}
