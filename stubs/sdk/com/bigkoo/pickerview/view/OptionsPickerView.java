/* Stand-in for Android-PickerView's OptionsPickerView (library not served): a bottom Dialog with up to three linked NumberPickers and cancel/confirm buttons. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/**
 * This stub always shows the picker in a Dialog at the bottom of the window. The library draws it
 * over the activity's decor view unless it is set to dialog mode.
 */
public class OptionsPickerView<T> {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final Dialog mDialog;
    private final NumberPicker mPicker1;
    private final NumberPicker mPicker2;
    private final NumberPicker mPicker3;

    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        final TextView cancel = button("取消");
        final TextView confirm = button("确定");
        View spacer = new View(context);
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mPicker1 = new NumberPicker(context);
        mPicker2 = new NumberPicker(context);
        mPicker3 = new NumberPicker(context);
        for (NumberPicker picker : new NumberPicker[]{mPicker1, mPicker2, mPicker3}) {
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refillSecond();
            }
        });
        mPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refillThird();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOptionsSelect(mPicker1.getValue(), mPicker2.getValue(), mPicker3.getValue(), v);
                }
                dismiss();
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        fill(mPicker1, null);
        fill(mPicker2, null);
        fill(mPicker3, null);
    }

    private TextView button(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(Color.parseColor("#057DFF"));
        int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        fill(mPicker1, options1Items);
        mPicker2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        mPicker3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        refillSecond();
    }

    /** Shows the second level belonging to the first picker's current item. */
    private void refillSecond() {
        int i1 = mPicker1.getValue();
        List<T> items = null;
        if (mOptions2Items != null && i1 < mOptions2Items.size()) {
            items = mOptions2Items.get(i1);
        }
        fill(mPicker2, items);
        refillThird();
    }

    /** Shows the third level belonging to the first two pickers' current items. */
    private void refillThird() {
        int i1 = mPicker1.getValue();
        int i2 = mPicker2.getValue();
        List<T> items = null;
        if (mOptions3Items != null && i1 < mOptions3Items.size()) {
            List<List<T>> level = mOptions3Items.get(i1);
            if (level != null && i2 < level.size()) {
                items = level.get(i2);
            }
        }
        fill(mPicker3, items);
    }

    private void fill(NumberPicker picker, List<T> items) {
        int count = items == null ? 0 : items.size();
        String[] texts;
        if (count == 0) {
            texts = new String[]{""};
        } else {
            texts = new String[count];
            for (int i = 0; i < count; i++) {
                // Labels here always come from String.valueOf. The library shows
                // getPickerViewText() for items that implement its IPickerViewData interface.
                texts[i] = String.valueOf(items.get(i));
            }
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setEnabled(count > 0);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
