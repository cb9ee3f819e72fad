/*
 * Holds a main view and a right-hand menu side by side, and shows the menu by scrolling the whole
 * container sideways. Layout puts the menu just right of the main view, so scroll x runs from 0,
 * where the menu is hidden, up to mainWidth, the limit kept in scrollTo. onInterceptTouchEvent
 * claims mostly horizontal drags and onTouchEvent follows the finger. On release, onTouchEvent
 * picks open or close from the fling speed or the distance scrolled. openRightMenu and
 * closeRightMenu animate through the Scroller, and computeScroll steps that animation each frame.
 * isSlideEnabled gates dragging, both open and close calls, and the animation steps.
 */
package com.android.common.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class MainSlideMenu extends FrameLayout {
    /**
     * Touch slop in pixels; shorter drags are not intercepted and don't count as a scroll on
     * release.
     */
    public final float minScrollDistance;
    public float downX;
    public float downY;
    public View mainView;
    public int mainWidth;
    /**
     * Speed in pixels per second above which a release counts as a fling.
     */
    public int mMinimumFlingVelocity;
    public OnRightMenuOpenCallback mOnRightMenuOpenCallback;
    public int rightMenuHeight;
    public View rightMenuView;
    public int rightMenuWidth;
    public Scroller scroller;
    /**
     * Field initializers run after the FrameLayout constructor returns, so getContext() already
     * works here.
     */
    public final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
    public VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Set when the open or close animation starts, not when it finishes.
     */
    public boolean isRightMenuOpened = false;
    public boolean isSlideEnabled = true;

    public MainSlideMenu(Context context) {
        super(context);
        minScrollDistance = viewConfiguration.getScaledTouchSlop();
        mMinimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        init();
    }

    public MainSlideMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        minScrollDistance = viewConfiguration.getScaledTouchSlop();
        mMinimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        init();
    }

    public MainSlideMenu(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        minScrollDistance = viewConfiguration.getScaledTouchSlop();
        mMinimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        init();
    }

    public final void init() {
        scroller = new Scroller(getContext());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least two children, with child 0 as the main view and child 1 as the menu; with
        // fewer, these fields are null and onSizeChanged throws.
        rightMenuView = getChildAt(1);
        mainView = getChildAt(0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These measured sizes drive onLayout and the scroll range, and rightMenuHeight also sets
        // the main view's height.
        rightMenuWidth = rightMenuView.getMeasuredWidth();
        rightMenuHeight = rightMenuView.getMeasuredHeight();
        mainWidth = mainView.getMeasuredWidth();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The menu starts off-screen to the right; a scroll of x moves both views left by x
        // pixels.
        rightMenuView.layout(mainWidth, 0, mainWidth + rightMenuWidth, rightMenuHeight);
        mainView.layout(0, 0, mainWidth, rightMenuHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float deltaX = moveX - downX;
                float deltaY = moveY - downY;
                // Example: with dx 20, dy 5 and a slop of 8, the gesture is taken from the
                // children; vertical drags stay with them.
                if (isSlideEnabled && Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > minScrollDistance) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Once the gesture is intercepted, onTouchEvent may never see this DOWN, so its
                // first move delta depends on the downX stored here.
                downX = ev.getX();
                downY = ev.getY();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A unit of 1000 gives pixels per second, the same unit as mMinimumFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > mMinimumFlingVelocity) {
                    // A leftward fling, which has negative velocity, opens the menu, and a
                    // rightward fling closes it.
                    if (xVelocity < 0.0f) {
                        openRightMenu();
                    } else {
                        closeRightMenu();
                    }
                } else if (Math.abs(getScrollX()) > minScrollDistance) {
                    // A slow release settles by position: with mainWidth 400, scroll 250 opens and
                    // 150 closes; a scroll within the slop stays where it is.
                    if (getScrollX() > mainWidth / 2) {
                        openRightMenu();
                    } else {
                        closeRightMenu();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a finger moving left from 300 to 280 scrolls by +20 and pulls the menu
                // in. downX is then reset, so each move applies only its own step.
                float backScrollerX = -event.getX() + downX;
                if (isSlideEnabled) {
                    scrollBy((int) backScrollerX, 0);
                }
                downX = event.getX();
                break;
        }
        // Consumes every event so later MOVE and UP events keep arriving here.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and the Scroller steps both end up in scrollTo, so every offset is held within
        // 0 to mainWidth.
        if (x < 0) {
            x = 0;
        }
        if (x > mainWidth) {
            x = mainWidth;
        }
        super.scrollTo(x, y);
    }

    public void closeRightMenu() {
        if (!isSlideEnabled) {
            return;
        }
        // Animates from the current offset back to 0 over 300 ms; invalidate() starts the
        // computeScroll loop that applies it.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
        invalidate();
        isRightMenuOpened = false;
        if (mOnRightMenuOpenCallback != null) {
            mOnRightMenuOpenCallback.closeRightMenu();
        }
    }

    public void openRightMenu() {
        if (!isSlideEnabled) {
            return;
        }
        // Animates to mainWidth, the upper limit; for example, from 120 the delta is mainWidth
        // minus 120.
        scroller.startScroll(getScrollX(), 0, mainWidth - getScrollX(), 0, 300);
        invalidate();
        isRightMenuOpened = true;
        if (mOnRightMenuOpenCallback != null) {
            mOnRightMenuOpenCallback.openRightMenu();
        }
    }

    public boolean isRightMenuOpened() {
        return isRightMenuOpened;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the animation runs, each applied step calls invalidate() again to ask for the next
        // frame. If sliding is disabled, the Scroller keeps advancing but the view doesn't move.
        if (scroller.computeScrollOffset()) {
            if (isSlideEnabled) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
        }
    }

    public void setSlideEnabled(boolean isSlide) {
        isSlideEnabled = isSlide;
    }

    public void setOnRightMenuOpenCallback(OnRightMenuOpenCallback callback) {
        mOnRightMenuOpenCallback = callback;
    }

    public interface OnRightMenuOpenCallback {
        void openRightMenu();

        void closeRightMenu();
    }
}
