/*
 * Serves as a process-wide entry point for submitting, cancelling and checking downloads by URL.
 * The constructor stores the application context in a static field and registers a
 * NotificationCancelReceiver. with() reads that static context, so getInstance must run first.
 * enqueue checks a task and hands it to DownloadSubmitterImpl, while cancel and exist look in both
 * ExecuteTasksMap and mTasks.
 */
package com.download.library;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadImpl {

    public static final String TAG = "Download-" + DownloadImpl.class.getSimpleName();

    /**
     * Tasks keyed by URL; cancel takes a task from here only when its status is 1004, and it
     * always removes the URL.
     */
    public final ConcurrentHashMap<String, DownloadTask> mTasks = new ConcurrentHashMap<>();

    public static volatile Context mContext = null;

    public static volatile DownloadImpl sInstance = null;

    public DownloadImpl(Context context) {
        // Registration depends on the static mContext still being null, not on this instance, so
        // building a second instance skips it.
        if (mContext == null) {
            synchronized (DownloadImpl.class) {
                if (mContext == null) {
                    mContext = context.getApplicationContext();
                    String action = Runtime.getInstance().append(context, "com.download.cancelled");
                    IntentFilter filter = new IntentFilter(action);
                    mContext.registerReceiver(new NotificationCancelReceiver(), filter);
                    Runtime.getInstance().log(TAG, "registerReceiver:" + action);
                }
            }
        }
    }

    public static DownloadImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadImpl.class) {
                if (sInstance == null) {
                    sInstance = new DownloadImpl(context);
                }
            }
        }
        return sInstance;
    }

    public ResourceRequest with(String url) {
        return ResourceRequest.with(mContext).url(url);
    }


    public final void safe(DownloadTask downloadTask) {

        Objects.requireNonNull(downloadTask.getContext(), "context can't be null .");
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(downloadTask.getUrl())) throw new NullPointerException("url can't be empty .");

    }

    public boolean enqueue(DownloadTask downloadTask) {
        safe(downloadTask);
        return DownloadSubmitterImpl.getInstance().submit(downloadTask);
    }

    public synchronized DownloadTask cancel(String url) {
        DownloadTask downloadTask;
        // 取消正在执行的任务
        try {
            downloadTask = ExecuteTasksMap.getInstance().cancelTask(url);
        } finally {
            DownloadTask deleteTask = mTasks.get(url);
            if (deleteTask != null && deleteTask.getStatus() == 1004) {
                deleteTask.cancel();
                // 取消通知
                DownloadNotifier.cancel(deleteTask);
                downloadTask = deleteTask;
            }
            remove(url);
        }
        return downloadTask;
    }


    public final synchronized void remove(final String url) {
        mTasks.remove(url);
    }


    public boolean exist(final String url) {
        return ExecuteTasksMap.getInstance().exist(url)
                || mTasks.containsKey(url);
    }
}
