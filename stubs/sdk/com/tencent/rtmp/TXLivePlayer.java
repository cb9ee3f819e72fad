/* Stand-in for LiteAV's TXLivePlayer (native live player, not runnable on a JVM): it does not decode; it records the stream url, keeps the play state and reports PLAY_EVT_PLAY_BEGIN on the main looper. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config;
    private int renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    private String url;
    private int playType;
    private boolean playing;
    private int session;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) { this.playerView = view; }
    public void setPlayListener(ITXLivePlayListener listener) { this.listener = listener; }
    public void setConfig(TXLivePlayConfig config) { this.config = config; }
    public TXLivePlayConfig getConfig() { return config; }
    /**
     * The render mode is only stored here. The real player applies it to how the video fills the
     * view.
     */
    public void setRenderMode(int mode) { this.renderMode = mode; }

    public int startPlay(String playUrl, int type) {
        if (playUrl == null || playUrl.isEmpty()) return -1;
        session++;
        url = playUrl;
        playType = type;
        playing = true;
        final int s = session;
        mainHandler.post(() -> {
            if (s != session) return;
            ITXLivePlayListener l = listener;
            if (l != null) l.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        session++;
        playing = false;
        url = null;
        if (clearLastFrame && playerView != null) playerView.stop(true);
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (url != null) playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPlayUrl() {
        return url;
    }

    public int getPlayType() {
        return playType;
    }
}
