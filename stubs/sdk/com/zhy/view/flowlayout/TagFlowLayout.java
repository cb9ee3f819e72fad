/* Stand-in for hongyangAndroid FlowLayout's TagFlowLayout (library not served): a FlowLayout filled from a TagAdapter whose tags toggle selection when tapped. */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;
    private final Set<Integer> mSelected = new LinkedHashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setAdapter(TagAdapter adapter) {
        if (mTagAdapter != null && mTagAdapter.getAttachedLayout() == this) {
            mTagAdapter.attachTo(null);
        }
        mTagAdapter = adapter;
        if (adapter != null) {
            adapter.attachTo(this);
        }
        refill();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    void refill() {
        removeAllViews();
        mSelected.clear();
        if (mTagAdapter == null) {
            return;
        }
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(tagView, position);
                }
            });
            // The adapter's view is added as the tag itself, whereas the library wraps each tag
            // view in its own TagView container that holds the selected state.
            addView(tagView);
        }
        requestLayout();
        invalidate();
    }

    private void onTagTapped(View tagView, int position) {
        // Toggling here has no cap on how many tags are selected at once; the library's
        // TagFlowLayout also offers setMaxSelectCount, which this stub lacks.
        if (mSelected.contains(position)) {
            mSelected.remove(position);
            tagView.setSelected(false);
            mTagAdapter.unSelected(position, tagView);
        } else {
            mSelected.add(position);
            tagView.setSelected(true);
            mTagAdapter.onSelected(position, tagView);
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tagView, position, this);
        }
    }
}
