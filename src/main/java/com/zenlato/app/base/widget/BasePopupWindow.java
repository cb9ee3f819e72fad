/*
 * Holds the settings for a popup window and turns them into a fresh PopupWindow each time create
 * is called. Builder starts every setting at its Java default (false, 0 or null), and its chained
 * setters change only some of them. build copies them into a BasePopupWindow. create then applies
 * each setting to a new PopupWindow, uses a default animation when none is given, and inflates the
 * content layout only when a layout id is present.
 */
package com.zenlato.app.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.prinoza.hhw.android.R;

public class BasePopupWindow {
    public boolean touchable;
    public boolean focusable;
    public boolean outsideTouchable;
    public Drawable backgroundDrawable;
    public int width;
    public int height;
    public int resLayout;
    public int animationStyle;
    public Context context;

    public BasePopupWindow(Context context, boolean touchable, boolean focusable, boolean outsideTouchable, Drawable backgroundDrawable, int width, int height, int resLayout, int animationStyle) {
        this.touchable = touchable;
        this.focusable = focusable;
        this.outsideTouchable = outsideTouchable;
        this.backgroundDrawable = backgroundDrawable;
        this.width = width;
        this.height = height;
        this.resLayout = resLayout;
        this.animationStyle = animationStyle;
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public PopupWindow create() {
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setFocusable(this.focusable);
        popupWindow.setTouchable(this.touchable);
        popupWindow.setOutsideTouchable(this.outsideTouchable);
        popupWindow.setBackgroundDrawable(this.backgroundDrawable);
        popupWindow.setWidth(this.width);
        popupWindow.setHeight(this.height);
        // A value of 0 counts as no animation chosen, so the pop_animation style is used. Builder
        // has no setter for animationStyle, so a built instance gets that default unless its
        // public field is assigned afterwards.
        if (this.animationStyle == 0) {
            popupWindow.setAnimationStyle(R.style.pop_animation);
        } else {
            popupWindow.setAnimationStyle(this.animationStyle);
        }
        // Only a positive layout id is inflated. With the default 0, the window is returned with
        // no content view. Inflating with a null parent drops the root view's layout_ attributes,
        // which is why the lint suppression is there.
        if (this.resLayout > 0) {
            View view = LayoutInflater.from(this.context).inflate(this.resLayout, null);
            popupWindow.setContentView(view);
        }
        return popupWindow;
    }

    public static class Builder {
        public boolean touchable;
        public boolean focusable;
        public boolean outsideTouchable;
        public Drawable backgroundDrawable;
        public int width;
        public int height;
        public int resLayout;
        public int animationStyle;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder touchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder outsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder layout(int resLayout) {
            this.resLayout = resLayout;
            return this;
        }

        public BasePopupWindow build() {
            // backgroundDrawable and animationStyle are passed with whatever the public fields
            // hold, which is null and 0 unless assigned directly. Width, height and the three
            // flags are passed as 0 or false if their setters were never called.
            return new BasePopupWindow(context, touchable, focusable, outsideTouchable, backgroundDrawable, width, height, resLayout, animationStyle);
        }

    }

}
