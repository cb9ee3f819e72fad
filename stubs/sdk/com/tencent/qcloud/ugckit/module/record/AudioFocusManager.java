/* Stand-in for UGCKit's AudioFocusManager (audio focus, a device service): a plain holder of the listener and the focus flag. */
package com.tencent.qcloud.ugckit.module.record;

public class AudioFocusManager {
    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    private OnAudioFocusListener listener;
    private boolean hasFocus;

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    public void setAudioFocusListener(OnAudioFocusListener listener) {
        this.listener = listener;
    }

    public void requestAudioFocus() {
        hasFocus = true;
    }

    public void abandonAudioFocus() {
        hasFocus = false;
    }

    public boolean hasAudioFocus() {
        return hasFocus;
    }

    public interface OnAudioFocusListener {
        void onAudioFocusChange(int focusChange);
    }
}
