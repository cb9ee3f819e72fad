/*
 * Arranges child views left to right and starts a new row when the next child would reach the
 * available width. onMeasure measures each non-GONE child, stores its row-relative position in its
 * FlowLayoutParams and groups children by row in mLineViewMap. onLayout reads that map, so it
 * depends on a measure pass having run first. Within a row, shorter children are centered
 * vertically against the row's tallest child. On attach, visible children get click handlers that
 * report their index to an OnFlowChildClickListener.
 */
package com.zenlato.app.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zenlato.app.R;
import com.zenlato.app.base.inter.OnFlowChildClickListener;
import com.zenlato.app.base.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */

public class FlowLayout extends ViewGroup {
    /**
     * Read from the first FlowLayout styleable attribute, defaulting to 0, and copied onto each
     * child's params during measuring.
     */
    public int gravity;
    /**
     * Maps a row number to the children placed on that row, in child order; rebuilt on every
     * measure.
     */
    public SparseArray<List<View>> mLineViewMap=new SparseArray<>();
    public List<View> mViewList=new ArrayList<>();
    public float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    public FlowLayout(Context context) {
        this(context, null);
    }
    public OnFlowChildClickListener listener;
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            //gravity属性
            gravity = a.getInt(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even when reading the attribute fails.
            a.recycle();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only children grouped by the last onMeasure are placed; a child added since then waits
        // for the next measure.
        final int count = mLineViewMap.size();

        for (int i = 0; i < count; i++) {
            List<View> tmp = mLineViewMap.valueAt(i);
            int pMaxHeight=0;

            for (View view : tmp) {
                //在子view明确测量模式的情况下，取最高的view高度。
                pMaxHeight = Math.max(pMaxHeight, view.getMeasuredHeight());
            }
            // Example: row max 60, a 40-tall child with top 100 is laid out from 110 to 150; odd
            // differences round down, so 60 and 45 gives 107 to 152.
            for (View v : tmp) {

                // Coordinates come only from the params set in onMeasure, so l, t and padding are
                // not added.
                FlowLayoutParams layoutParams = (FlowLayoutParams) v.getLayoutParams();

                    //view高度比最高view小的，居中对齐
                if (v.getHeight() < pMaxHeight) {
                    //上下居中
                    v.layout(layoutParams.left, layoutParams.top + (pMaxHeight - v.getMeasuredHeight()) / 2, layoutParams.left + v.getMeasuredWidth(), layoutParams.top + (v.getMeasuredHeight() + pMaxHeight) / 2);
                } else {
                    // The centered branch would give this same box for a child whose measured
                    // height equals pMaxHeight, since the offset is 0.
                    v.layout(layoutParams.left, layoutParams.top, layoutParams.left + v.getMeasuredWidth(), layoutParams.top + v.getMeasuredHeight());
                }
            }

        }
    }

    /**
     * Carries the position computed in onMeasure through to onLayout, alongside the standard
     * margins.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {

        public int left;//view子view 左边坐标
        public int top;//子view上边坐标
        public int gravity;//排列方式

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional size that setMeasuredDimension replaces at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重新计算清空集合
        mLineViewMap.clear();
        mViewList.clear();
        int pLineWidth=0;//当前行宽度
        int pMaxWidth=0;//所有行布局中，最大宽度
        int pLineHeight=0;//当前行高度

        int pLine=0;//行号
        int pHeight=0;//当前所有行布局的高度，不包括最后一行子view高度。
        int pTop=0;//子view top坐标
        int width = MeasureSpec.getSize(widthMeasureSpec);//获取父视图可以提供的宽度
        int height = MeasureSpec.getSize(heightMeasureSpec);//获取父视图提供的高度

        final int count = getChildCount();
        Log.d("FlowLayout", "childCount: "+count);
        for (int i=0;i<count;i++){
            View child = getChildAt(i);
            if (child.getVisibility() ==GONE){
                continue;
            }
            //测量子view的宽高
                measureChildWithMargins(child,widthMeasureSpec,0,heightMeasureSpec,0);

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            Log.d("FlowLayout", "index="+i+",childWidth="+childW+",childHeight="+childH);
            // The cast holds because checkLayoutParams and the generateLayoutParams overrides give
            // every child FlowLayoutParams.
            FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();
            int leftMargin = layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            int topMargin = layoutParams.topMargin;
            int bottomMargin = layoutParams.bottomMargin;

            //加上margin之后小于父视图提供的宽度就排在同一行
            if (pLineWidth +childW+leftMargin+rightMargin >=width){
                //换行，每次有准备去放下一个view时，判断是否可以放下，放不下就换行
                //换行前的高度，累加上一行的View最大高度
                pLine++;
                //换行重置上一行的坐标
                layoutParams.left=leftMargin;
                // Wrapping happens when the child plus margins would reach or exceed the width:
                // with width 300 and 200 used, a 90-wide child with 5-pixel side margins needs 300
                // and so starts a new row at left 5, while an 85-wide one stays and ends the row
                // at 295.
                pMaxWidth =Math.max(pLineWidth, pMaxWidth);
                pHeight = pHeight+pLineHeight;
                // A new row's height starts from the child's height without vertical margins,
                // whereas the else branch counts margins.
                pLineHeight=childH;
                //重置lineWidth
                pLineWidth=childW+layoutParams.leftMargin+layoutParams.rightMargin;

            }else {//不需要换行，累加处理
                // left becomes the previous row width plus leftMargin, the same value the next
                // line derives backwards.
                pLineWidth = pLineWidth+leftMargin+childW+rightMargin;

                pLineHeight = Math.max(childH+topMargin+bottomMargin, pLineHeight);

                //layout left
                layoutParams.left = pLineWidth-childW-layoutParams.rightMargin;
            }
            //top
            pTop = topMargin+pHeight;
            // top is the summed height of finished rows plus this child's top margin.
            layoutParams.top=pTop;
            layoutParams.gravity=gravity;

            Log.d("FlowLayout", "pHeight="+pHeight);
            // 不存在该行则新建
            List<View> tmp = mLineViewMap.get(pLine);
            if (tmp==null){
                tmp=new ArrayList<>();
                mLineViewMap.put(pLine,tmp);
            }
            tmp.add(child);
        }
        //加上最后一行布局的高度
        pHeight=pHeight+pLineHeight;
        // The last row is never closed by a wrap, so its height and width are folded in here.
        pMaxWidth = Math.max(pLineWidth, pMaxWidth);
        Log.d("FlowLayout", "end.........pHeight: "+(pHeight+ DensityUtil.dip2px(getContext(),5)));
        // Width is the widest row whatever the width spec mode; a fixed 5dp is added below the
        // last row.
        setMeasuredDimension(pMaxWidth, pHeight+ DensityUtil.dip2px(getContext(),5));


    }

    public void setOnFlowChildClickListener(OnFlowChildClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When no listener was given through setOnFlowChildClickListener, a hosting Context that
        // implements OnFlowChildClickListener is used.
        if (listener == null && getContext() instanceof OnFlowChildClickListener) {
            listener=(OnFlowChildClickListener)getContext();
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Only children visible at attach time get a handler; the index counts all children,
            // GONE and INVISIBLE included, so it matches getChildAt.
            if (v.getVisibility() == View.VISIBLE && listener != null) {
                final int childIndex = i;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // listener is read at click time, so a later setOnFlowChildClickListener
                        // call redirects handlers already set.
                        listener.onChildClick(childIndex);
                    }
                });
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping a Context listener on detach releases the Context; onAttachedToWindow sets it again.
        if (listener == getContext()) {
            listener=null;
        }

    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes ViewGroup convert them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof FlowLayoutParams;
    }

    @Override
    public FlowLayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap_content and zero margins.
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }
}
