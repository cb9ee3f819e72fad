/* Stand-in for UGCKit's TXUGCPublish (uploads to Tencent VOD, a cloud service): "publishes" a local file: reads it, reports progress and completes with a content-hash video id and file:// URLs, on the main looper. */
package com.tencent.qcloud.ugckit.module.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class TXUGCPublish {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Read when each callback is delivered, so a listener set after publishVideo() still gets them. */
    private volatile TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
        this.context = context;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /** Returns 0 when the publish started, or a non-zero code if the video file is missing. */
    public int publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        if (param == null || param.videoPath == null || param.videoPath.isEmpty()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_PUBLISH_PREPARE_ERROR;
        }
        final File video = new File(param.videoPath);
        if (!video.isFile()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_NOT_EXIST;
        }
        final String coverPath = param.coverPath;
        Thread t = new Thread(() -> upload(video, coverPath), "TXUGCPublish");
        t.setDaemon(true);
        t.start();
        return TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
    }

    private void upload(File video, String coverPath) {
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        final long total = video.length();
        try (InputStream in = new FileInputStream(video)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            long step = Math.max(total / 10, 1);
            long next = step;
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
                done += n;
                if (done >= next || done == total) {
                    postProgress(done, total);
                    next = done + step;
                }
            }
            if (total == 0) postProgress(0, 0);
            result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
            result.descMsg = "publish success";
            result.videoId = toHex(md.digest());
            result.videoURL = fileUrl(video);
            if (coverPath != null && !coverPath.isEmpty()) {
                result.coverURL = fileUrl(new File(coverPath));
            }
        } catch (Exception e) {
            result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_PUBLISH_PREPARE_ERROR;
            result.descMsg = String.valueOf(e.getMessage());
        }
        mainHandler.post(() -> {
            TXUGCPublishTypeDef.ITXVideoPublishListener l = listener;
            if (l != null) l.onPublishComplete(result);
        });
    }

    private void postProgress(final long done, final long total) {
        mainHandler.post(() -> {
            TXUGCPublishTypeDef.ITXVideoPublishListener l = listener;
            if (l != null) l.onPublishProgress(done, total);
        });
    }

    private static String fileUrl(File f) {
        return "file://" + f.getAbsolutePath();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
