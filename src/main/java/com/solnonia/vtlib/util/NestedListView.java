/*
 * ListView that can size itself to the summed height of its rows plus a fixed extra space. It does
 * so when showAllOnLargeScreen, derived from screen size, orientation and an attribute, is true,
 * or when setFullHeight(true) is called. It registers itself as its own scroll and touch listener.
 * When the adapter holds more than 100 rows and scrollState equals fling, both listeners shift the
 * list by one pixel.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solnonia.vtlib.R;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Extra pixels added to the measured height in expand mode, read from an integer attribute
     * with default 0.
     */
    private int additionalSpace = 0;
    /**
     * Set through setFullHeight, which returns this so calls can chain; true forces expand mode on
     * any screen.
     */
    private boolean fullHeight = false;
    /**
     * Starts at -1; onScrollStateChanged leaves it unchanged.
     */
    private int scrollState = -1;
    /**
     * True by default when the screen is not large; on a large screen it becomes true only in
     * portrait with the showAllOnLargePortrait attribute set.
     */
    private boolean showAllOnLargeScreen;

    public NestedListView setFullHeight(boolean z) {
        this.fullHeight = z;
        return this;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    public NestedListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnScrollListener(this);
        setOnTouchListener(this);
        // Computed before readAttributes, which ORs the attribute into this value.
        this.showAllOnLargeScreen = !isLargeScreen();
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.NestedListView, 0, 0);
        try {
            this.additionalSpace = obtainStyledAttributes.getInteger(R.styleable.NestedListView_additionalSpace, 0);
            boolean showAllOnLargePortrait = obtainStyledAttributes.getBoolean(R.styleable.NestedListView_showAllOnLargePortrait, false);
            // Non-large screens stay true whatever the attribute says. Large portrait takes the
            // attribute value. Large landscape stays false.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isLargeScreen()) {
                this.showAllOnLargeScreen = showAllOnLargePortrait || this.showAllOnLargeScreen;
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    private boolean isLargeScreen() {
        int i = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return i == Configuration.SCREENLAYOUT_SIZE_LARGE || i == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // Sums the heights of at most 100 items plus one divider per measured item
    private int measureChildrenHeight(ListAdapter listAdapter, int i, int i2) {
        int i3 = 0;
        int i4 = 0;
        for (; i4 < listAdapter.getCount() && i4 < 100; i4++) {
            // Rows past the first 100 are not measured. With 150 rows, only 100 row heights and
            // 100 dividers are summed.
            View view = listAdapter.getView(i4, null, this);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(i, i2);
            i3 += view.getMeasuredHeight();
        }
        return i3 + (i4 * getDividerHeight());
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // Under the same condition, onTouch shifts by +1 pixel while this shifts by -1 pixel on
        // each scroll callback.
        if (getAdapter() != null && getAdapter().getCount() > 100 && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrollBy(0, -1);
        }
    }

    @Override // android.widget.ListView, android.widget.AbsListView, android.view.View
    protected void onMeasure(int i, int i2) {
        int i3;
        super.onMeasure(i, i2);
        // With neither flag set, the normal ListView measurement stands.
        if (!this.showAllOnLargeScreen && !this.fullHeight) {
            return;
        }
        int mode = View.MeasureSpec.getMode(i2);
        int size = View.MeasureSpec.getSize(i2);
        if (mode != View.MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();
            if (adapter == null || adapter.isEmpty()) {
                i3 = 0;
            } else {
                i3 = measureChildrenHeight(adapter, i, i2);
            }
            if (mode == View.MeasureSpec.AT_MOST && i3 > size) {
                i3 = size;
            }
        } else {
            i3 = getMeasuredHeight();
        }
        // additionalSpace is added after the AT_MOST clip and in the EXACTLY case too. Example: a
        // limit of 300, a sum of 456 and additionalSpace 20 give 320.
        setMeasuredDimension(getMeasuredWidth(), i3 + this.additionalSpace);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Always returns false, so the touch still reaches the ListView's own handling.
        if (getAdapter() != null && getAdapter().getCount() > 100 && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrollBy(0, 1);
            return false;
        }
        return false;
    }
}
