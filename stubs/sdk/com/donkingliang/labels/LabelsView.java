/* Stand-in for donkingliang's LabelsView (library not served): a ViewGroup of TextView labels that wrap onto lines and can be selected by tapping. */
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

    /** Turns one data item into the text of its label. */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public enum SelectType {
        /** Taps select nothing. */
        NONE,
        /** At most one selected label; tapping it again deselects it. */
        SINGLE,
        /** Exactly one selected label once chosen; tapping it again keeps it. */
        SINGLE_IRREVOCABLY,
        /** Every tap toggles its label. */
        MULTI
    }

    private final List<Object> mLabelDatas = new ArrayList<>();
    private final List<Integer> mSelectPositions = new ArrayList<>();
    /**
     * This defaults to SINGLE, while the real view defaults to NONE.
     */
    private SelectType mSelectType = SelectType.SINGLE;
    private OnLabelSelectChangeListener mOnLabelSelectChangeListener;
    private final int mWordMargin;
    private final int mLineMargin;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs are not read, so XML attributes such as the select type, margins and colors have no
     * effect here, unlike the real view.
     */
    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWordMargin = dp(8);
        mLineMargin = dp(8);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        mLabelDatas.clear();
        mSelectPositions.clear();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                T data = labels.get(i);
                mLabelDatas.add(data);
                addView(createLabel(i, data, provider));
            }
        }
        requestLayout();
        invalidate();
    }

    private <T> TextView createLabel(final int position, T data, LabelTextProvider<T> provider) {
        final TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(dp(10), dp(5), dp(10), dp(5));
        label.setTextSize(14);
        label.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.parseColor("#FE5622"), Color.parseColor("#333333")}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, roundRect(Color.parseColor("#FE5622")));
        background.addState(new int[]{}, roundRect(Color.parseColor("#DDDDDD")));
        label.setBackground(background);
        CharSequence text = provider == null ? String.valueOf(data) : provider.getLabelText(label, position, data);
        label.setText(text);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLabelTapped(position);
            }
        });
        return label;
    }

    private GradientDrawable roundRect(int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(dp(1), strokeColor);
        drawable.setCornerRadius(dp(4));
        return drawable;
    }

    private void onLabelTapped(int position) {
        boolean selected = mSelectPositions.contains(position);
        switch (mSelectType) {
            case NONE:
                break;
            case SINGLE:
                if (selected) {
                    setLabelSelected(position, false);
                } else {
                    clearAllSelect();
                    setLabelSelected(position, true);
                }
                break;
            case SINGLE_IRREVOCABLY:
                if (!selected) {
                    clearAllSelect();
                    setLabelSelected(position, true);
                }
                break;
            case MULTI:
                setLabelSelected(position, !selected);
                break;
        }
    }

    private void setLabelSelected(int position, boolean select) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        boolean selected = mSelectPositions.contains(position);
        if (selected == select) {
            return;
        }
        if (select) {
            mSelectPositions.add(position);
        } else {
            mSelectPositions.remove(Integer.valueOf(position));
        }
        TextView label = (TextView) getChildAt(position);
        label.setSelected(select);
        if (mOnLabelSelectChangeListener != null) {
            mOnLabelSelectChangeListener.onLabelSelectChange(label, mLabelDatas.get(position), select, position);
        }
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType == null ? SelectType.SINGLE : selectType;
        clearAllSelect();
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mOnLabelSelectChangeListener = listener;
    }

    /** Replaces the selection with the given positions (only the first one in the single modes). */
    public void setSelects(int... positions) {
        if (mSelectType == SelectType.NONE || positions == null) {
            return;
        }
        clearAllSelect();
        for (int position : positions) {
            if (position < 0 || position >= getChildCount()) {
                continue;
            }
            setLabelSelected(position, true);
            if (mSelectType != SelectType.MULTI) {
                break;
            }
        }
    }

    /** Positions of the selected labels, in the order they were selected. */
    public List<Integer> getSelectLabels() {
        return new ArrayList<>(mSelectPositions);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> datas = new ArrayList<>();
        for (int position : mSelectPositions) {
            datas.add((T) mLabelDatas.get(position));
        }
        return datas;
    }

    public void clearAllSelect() {
        for (Integer position : new ArrayList<>(mSelectPositions)) {
            setLabelSelected(position, false);
        }
    }

    /** The data items the labels were made from. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getLabels() {
        return (List<T>) new ArrayList<>(mLabelDatas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mWordMargin + w > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + mLineMargin;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mWordMargin : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + mWordMargin + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mLineMargin;
                lineHeight = 0;
            }
            if (x > getPaddingLeft()) {
                x += mWordMargin;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
