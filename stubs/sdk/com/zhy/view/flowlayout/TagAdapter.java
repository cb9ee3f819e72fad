/* Stand-in for hongyangAndroid FlowLayout's TagAdapter (library not served): supplies the tag views of a TagFlowLayout and hears about their selection. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private TagFlowLayout mAttachedLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Called after the tag at position has become selected. */
    public void onSelected(int position, View view) {
    }

    /** Called after the tag at position has stopped being selected. */
    public void unSelected(int position, View view) {
    }

    /** Re-fills the TagFlowLayout this adapter is set on from the (changed) data list. */
    public void notifyDataChanged() {
        if (mAttachedLayout != null) {
            mAttachedLayout.refill();
        }
    }

    void attachTo(TagFlowLayout layout) {
        mAttachedLayout = layout;
    }

    TagFlowLayout getAttachedLayout() {
        return mAttachedLayout;
    }
}
