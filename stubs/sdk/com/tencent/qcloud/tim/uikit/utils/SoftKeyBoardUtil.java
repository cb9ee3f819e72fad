/* Stand-in for TUIKit's SoftKeyBoardUtil (the customised TUIKit module is not published): tells when the soft keyboard opens or closes. */
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardUtil {
    private SoftKeyBoardUtil() {
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /**
     * Watches global layout changes of the view's window: when the visible part of the window is shorter than the
     * window by more than a quarter, the difference is taken as the keyboard.
     */
    public static class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View activityRootView;
        private final SoftKeyboardStateListener listener;
        private boolean opened;
        private int lastHeight;

        public SoftKeyboardStateHelper(View activityRootView, SoftKeyboardStateListener listener) {
            this.activityRootView = activityRootView;
            this.listener = listener;
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            View root = activityRootView.getRootView();
            int windowHeight = root.getHeight();
            if (windowHeight <= 0) {
                return;
            }
            Rect visible = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(visible);
            int keyboard = windowHeight - visible.bottom;
            if (keyboard > windowHeight / 4) {
                if (!opened || keyboard != lastHeight) {
                    opened = true;
                    lastHeight = keyboard;
                    if (listener != null) {
                        listener.onSoftKeyboardOpened(keyboard);
                    }
                }
            } else if (opened) {
                opened = false;
                lastHeight = 0;
                if (listener != null) {
                    listener.onSoftKeyboardClosed();
                }
            }
        }
    }
}
