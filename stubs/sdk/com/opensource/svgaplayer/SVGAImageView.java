/* Stand-in for SVGAPlayer's SVGAImageView (animation renderer): an ImageView that keeps the video item, loops and callback and runs the callback's finish path instead of drawing frames. */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private boolean animating;
    private int run;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity item) {
        this.videoItem = item;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Starts "playing" the video item. With a finite loop count (loops > 0) onFinished is posted to
     * the main looper, since there are no frames to draw; loops <= 0 means endless until stopped.
     */
    public void startAnimation() {
        if (videoItem == null) return;
        animating = true;
        final int r = ++run;
        if (loops > 0) {
            mainHandler.post(() -> {
                if (r != run || !animating) return;
                animating = false;
                SVGACallback cb = callback;
                if (cb != null) cb.onFinished();
            });
        }
    }

    public void stopAnimation() {
        stopAnimation(false);
    }

    public void stopAnimation(boolean clear) {
        run++;
        animating = false;
        if (clear) setImageDrawable(null);
    }
}
