/* Stand-in for LiteAV's TXVodPlayer (native VOD player, not runnable on a JVM): it does not decode; it records the source, keeps the play state and reports the prepare/first-frame events on the main looper as the real player does. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TXVodPlayConfig config;
    private boolean autoPlay = true;
    private int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;

    private TXPlayerAuthBuilder source;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameSent;
    private int positionSeconds;
    /** Bumped on every startPlay/stopPlay so that events of an older session are dropped. */
    private int session;

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setConfig(TXVodPlayConfig config) { this.config = config; }
    public TXVodPlayConfig getConfig() { return config; }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public boolean isAutoPlay() { return autoPlay; }

    public void setRenderMode(int mode) { this.renderMode = mode; }
    public int getRenderMode() { return renderMode; }

    public void setVodListener(ITXVodPlayListener listener) { this.listener = listener; }

    public void setPlayerView(TXCloudVideoView view) { this.playerView = view; }
    public TXCloudVideoView getPlayerView() { return playerView; }

    /**
     * Records the source and starts a new session. PLAY_EVT_VOD_PLAY_PREPARED is posted to the main
     * looper; with auto play on, playback starts and PLAY_EVT_RCV_FIRST_I_FRAME follows, otherwise
     * the first frame is reported on the first resume().
     */
    public int startPlay(TXPlayerAuthBuilder builder) {
        if (builder == null || builder.getFileId() == null || builder.getFileId().isEmpty()) {
            return -1;
        }
        session++;
        source = builder;
        prepared = false;
        firstFrameSent = false;
        positionSeconds = 0;
        playing = false;
        final int s = session;
        mainHandler.post(() -> {
            if (s != session) return;
            prepared = true;
            fire(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
        });
        if (autoPlay) {
            playing = true;
            postFirstFrame();
        }
        return 0;
    }

    private void postFirstFrame() {
        if (firstFrameSent) return;
        firstFrameSent = true;
        final int s = session;
        mainHandler.post(() -> {
            if (s != session) return;
            fire(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME);
        });
    }

    private void fire(int event) {
        ITXVodPlayListener l = listener;
        if (l != null) l.onPlayEvent(this, event, new Bundle());
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (source == null) return;
        playing = true;
        postFirstFrame();
    }

    public void seek(int seconds) {
        positionSeconds = Math.max(0, seconds);
    }

    public float getCurrentPlaybackTime() {
        return positionSeconds;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int stopPlay(boolean clearLastFrame) {
        session++;
        playing = false;
        prepared = false;
        firstFrameSent = false;
        positionSeconds = 0;
        source = null;
        if (clearLastFrame && playerView != null) playerView.stop(true);
        return 0;
    }
}
