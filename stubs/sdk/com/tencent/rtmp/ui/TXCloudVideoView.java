/* Stand-in for LiteAV's TXCloudVideoView (native render view, not runnable on a JVM): a FrameLayout that keeps the render state; it draws no video. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private boolean stopped;
    private boolean destroyed;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops rendering; with clearLastFrame the last frame is dropped too (there is none here). */
    public void stop(boolean clearLastFrame) {
        stopped = true;
    }

    public void onResume() {
        stopped = false;
    }

    public void onPause() {
        stopped = true;
    }

    public void onDestroy() {
        stopped = true;
        destroyed = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
