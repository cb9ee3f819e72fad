/* Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (native video player): a FrameLayout holding a title TextView, a back ImageView and a fullscreen ImageView; it keeps the url and play state and decodes nothing. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class StandardGSYVideoPlayer extends FrameLayout {
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;

    private String url;
    private boolean cacheWithPlay;
    private boolean releaseWhenLossAudio = true;
    private boolean autoFullWithSize;
    private boolean touchWidget = true;
    private boolean playing;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        titleTextView = new TextView(context);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        fullscreenButton = new ImageView(context);
        addView(fullscreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /** Records the url and shows the title; false for an empty url. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null || url.isEmpty()) return false;
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        titleTextView.setText(title);
        playing = false;
        return true;
    }

    public TextView getTitleTextView() { return titleTextView; }

    public ImageView getBackButton() { return backButton; }

    public ImageView getFullscreenButton() { return fullscreenButton; }

    public void setReleaseWhenLossAudio(boolean release) { this.releaseWhenLossAudio = release; }

    public void setAutoFullWithSize(boolean autoFullWithSize) { this.autoFullWithSize = autoFullWithSize; }

    public void setIsTouchWiget(boolean isTouchWiget) { this.touchWidget = isTouchWiget; }

    public void startPlayLogic() {
        if (url != null) playing = true;
    }

    public void release() {
        playing = false;
    }

    public void onVideoPause() {
        playing = false;
    }

    public void onVideoResume() {
        if (url != null) playing = true;
    }

    public boolean isInPlayingState() { return playing; }

    public String getPlayUrl() { return url; }
}
