/* Stand-in for MagicIndicator's CommonNavigator (library not served): a row of the adapter's title views (scrollable, or sharing the width in adjust mode) with the adapter's indicator drawn over them. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private float mScrollPivotX = 0.5f;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private IPagerIndicator mIndicator;
    private List<PositionData> mPositionDataList = new ArrayList<>();

    private boolean mAttached;
    private int mCurrentIndex;
    private int mScrollState;
    private int mLastScrollPosition;
    private float mLastScrollOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mAttached) {
                build();
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        if (mAttached) {
            build();
        }
    }

    public float getScrollPivotX() {
        return mScrollPivotX;
    }

    /** Where the selected title's centre is scrolled to, as a fraction of the visible width. */
    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    /** In adjust mode the titles share the full width equally and nothing scrolls. */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        if (mAttached) {
            build();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        mAttached = true;
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        mAttached = false;
    }

    @Override
    public void notifyDataSetChanged() {
        build();
    }

    private void build() {
        removeAllViews();
        mTitles.clear();
        mPositionDataList = new ArrayList<>();
        mIndicator = null;

        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mTitleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mCurrentIndex >= count) {
            mCurrentIndex = Math.max(0, count - 1);
        }
        if (mLastScrollPosition >= count) {
            mLastScrollPosition = mCurrentIndex;
            mLastScrollOffset = 0f;
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            if (title == null) {
                continue;
            }
            mTitles.add(title);
            if (title instanceof View) {
                // Adjust mode gives every title a weight of 1 here; the library asks the adapter's
                // getTitleWeight for each title, which also returns 1 unless overridden.
                LinearLayout.LayoutParams lp = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                mTitleContainer.addView((View) title, lp);
            }
        }
        if (mAdapter != null) {
            mIndicator = mAdapter.getIndicator(context);
            if (mIndicator instanceof View) {
                // The indicator is always added after the titles, so it draws over them; the
                // library draws it beneath the titles unless setIndicatorOnTop(true) is called.
                content.addView((View) mIndicator, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        applySelection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        List<PositionData> positions = computePositions();
        // Positions reach the indicator here only when they differ from the last set, whereas the
        // library hands them to the indicator after every layout.
        if (!samePositions(positions, mPositionDataList)) {
            mPositionDataList = positions;
            if (mIndicator != null) {
                mIndicator.onPositionDataProvide(positions);
                mIndicator.onPageScrolled(mLastScrollPosition, mLastScrollOffset, 0);
                if (mIndicator instanceof View) {
                    // The indicator was laid out before the positions existed; give it another pass.
                    final View indicatorView = (View) mIndicator;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            indicatorView.requestLayout();
                            indicatorView.invalidate();
                        }
                    });
                }
            }
            scrollToPivot(mLastScrollPosition, mLastScrollOffset);
        }
    }

    private List<PositionData> computePositions() {
        List<PositionData> list = new ArrayList<>();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            data.mContentLeft = data.mLeft;
            data.mContentTop = data.mTop;
            data.mContentRight = data.mRight;
            data.mContentBottom = data.mBottom;
            // Content bounds come from measuring a TextView's text in this stub; the library takes
            // them from titles that implement IMeasurablePagerTitleView and otherwise uses the
            // full title bounds.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                CharSequence text = tv.getText();
                Paint paint = tv.getPaint();
                int textWidth = text == null ? 0 : (int) paint.measureText(text, 0, text.length());
                Paint.FontMetrics fm = paint.getFontMetrics();
                int textHeight = (int) (fm.bottom - fm.top);
                int centerX = data.mLeft + data.width() / 2;
                int centerY = data.mTop + data.height() / 2;
                data.mContentLeft = centerX - textWidth / 2;
                data.mContentRight = data.mContentLeft + textWidth;
                data.mContentTop = centerY - textHeight / 2;
                data.mContentBottom = data.mContentTop + textHeight;
            }
            list.add(data);
        }
        return list;
    }

    private static boolean samePositions(List<PositionData> a, List<PositionData> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            PositionData x = a.get(i);
            PositionData y = b.get(i);
            if (x.mLeft != y.mLeft || x.mTop != y.mTop || x.mRight != y.mRight || x.mBottom != y.mBottom
                    || x.mContentLeft != y.mContentLeft || x.mContentRight != y.mContentRight
                    || x.mContentTop != y.mContentTop || x.mContentBottom != y.mContentBottom) {
                return false;
            }
        }
        return true;
    }

    private void applySelection() {
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            if (i == mCurrentIndex) {
                mTitles.get(i).onSelected(i, count);
            } else {
                mTitles.get(i).onDeselected(i, count);
            }
        }
    }

    private void scrollToPivot(int position, float offset) {
        if (mScrollView == null || mPositionDataList.isEmpty()) {
            return;
        }
        PositionData current = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position + 1);
        float center = current.horizontalCenter()
                + (next.horizontalCenter() - current.horizontalCenter()) * offset;
        int target = (int) (center - mScrollView.getWidth() * mScrollPivotX);
        mScrollView.scrollTo(Math.max(0, target), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mLastScrollPosition = position;
        mLastScrollOffset = positionOffset;
        int count = mTitles.size();
        if (positionOffset == 0f) {
            applySelection();
        } else {
            if (position >= 0 && position < count) {
                // leftToRight is always passed as true here, whatever the scroll direction, unlike
                // the library, which works out the direction for onLeave and onEnter.
                mTitles.get(position).onLeave(position, count, positionOffset, true);
            }
            if (position + 1 >= 0 && position + 1 < count) {
                mTitles.get(position + 1).onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToPivot(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        applySelection();
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        if (mScrollState == 0) {
            // Not inside a drag or settle: no scroll events will follow, so move there now.
            mLastScrollPosition = position;
            mLastScrollOffset = 0f;
            if (mIndicator != null) {
                mIndicator.onPageScrolled(position, 0f, 0);
            }
            scrollToPivot(position, 0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }
}
