/* Stand-in for LiteAV UGC's TXUGCRecord (native camera recorder, not runnable on a JVM): a plain device with no capture. startRecord creates the output files, progress is reported on the main looper, and stopRecord completes with those files' paths. */
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;

public class TXUGCRecord {
    private static TXUGCRecord instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCSimpleConfig config;
    private TXCloudVideoView previewView;
    private String videoPath;
    private String coverPath;
    private boolean recording;
    private long startTime;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            long elapsed = SystemClock.uptimeMillis() - startTime;
            TXRecordCommon.ITXVideoRecordListener l = listener;
            if (l != null) l.onRecordProgress(elapsed);
            if (config != null && elapsed >= config.maxDuration) {
                stopRecord();
            } else {
                mainHandler.postDelayed(this, 200);
            }
        }
    };

    private TXUGCRecord() {
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) instance = new TXUGCRecord();
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    /** Remembers the config and the preview view; there is no camera picture to draw. */
    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        this.config = config;
        this.previewView = view;
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    public int startRecord(String videoPath, String coverPath) {
        if (previewView == null) return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        if (recording) return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        if (videoPath == null || videoPath.isEmpty()) return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        try {
            createFile(videoPath);
            if (coverPath != null && !coverPath.isEmpty()) createFile(coverPath);
        } catch (IOException e) {
            return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        }
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        recording = true;
        startTime = SystemClock.uptimeMillis();
        mainHandler.postDelayed(progressTask, 200);
        return TXRecordCommon.START_RECORD_OK;
    }

    /** Ends the recording; the result is delivered on the main looper. Returns -1 when not recording. */
    public int stopRecord() {
        if (!recording) return -1;
        recording = false;
        mainHandler.removeCallbacks(progressTask);
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = TXRecordCommon.RECORD_RESULT_OK;
        result.descMsg = "record success";
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        mainHandler.post(() -> {
            TXRecordCommon.ITXVideoRecordListener l = listener;
            if (l != null) l.onRecordComplete(result);
        });
        return 0;
    }

    public boolean isRecording() {
        return recording;
    }

    public void release() {
        recording = false;
        mainHandler.removeCallbacks(progressTask);
        previewView = null;
        listener = null;
    }

    /**
     * The files stay empty here, while the real recorder writes the recorded clip to the video
     * path and a snapshot image to the cover path.
     */
    private static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        if (!file.exists()) file.createNewFile();
    }
}
