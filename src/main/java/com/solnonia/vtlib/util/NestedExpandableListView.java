/*
 * ExpandableListView that can size itself to the full height of its rows instead of scrolling. The
 * scrollable flag decides this. The one-argument constructor leaves it true. The attribute
 * constructor starts from the screen size and lets the isScrollable attribute override it. When
 * the flag is false, onMeasure replaces the measured height with the summed row heights.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.solnonia.vtlib.R;

public class NestedExpandableListView extends ExpandableListView {
    /**
     * True keeps the normal ExpandableListView measurement; false makes onMeasure expand to the
     * content height.
     */
    private boolean scrollable;

    public NestedExpandableListView(Context context) {
        super(context, null);
        this.scrollable = true;
    }

    public NestedExpandableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.scrollable = true;
        // Overwrites the line above. Large and extra-large screens default to scrolling, smaller
        // ones to full height.
        this.scrollable = isLargeScreen();
        if (attributeSet != null) {
            readAttributes(context, attributeSet);
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.NestedExpandableListView, 0, 0);
        try {
            // The current value is the default, so an absent attribute keeps the screen-based
            // choice.
            this.scrollable = obtainStyledAttributes.getBoolean(R.styleable.NestedExpandableListView_isScrollable, this.scrollable);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    private boolean isLargeScreen() {
        // The mask keeps only the screen-size bits of screenLayout.
        int i = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return i == Configuration.SCREENLAYOUT_SIZE_LARGE || i == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // Sums the heights of at most 500 items plus one divider per measured item
    private int measureChildrenHeight(ListAdapter listAdapter, int i, int i2) {
        int i3 = 0;
        int i4 = 0;
        for (; i4 < listAdapter.getCount() && i4 < 500; i4++) {
            // A null convertView makes the adapter build a fresh view for each row. ViewGroup rows
            // get wrap-content AbsListView params so measure has layout params to read. Example:
            // heights 40, 50 and 60 with divider 2 give 150 + 3*2 = 156.
            View view = listAdapter.getView(i4, null, this);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(i, i2);
            i3 += view.getMeasuredHeight();
        }
        return i3 + (i4 * getDividerHeight());
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        int i3;
        super.onMeasure(i, i2);
        if (this.scrollable) {
            // A scrollable list keeps the height its superclass measured.
            return;
        }
        int mode = View.MeasureSpec.getMode(i2);
        int size = View.MeasureSpec.getSize(i2);
        // An EXACTLY height keeps the parent's own measurement. For
        // AT_MOST the summed height is clipped to the limit. For UNSPECIFIED the full sum is used.
        if (mode != View.MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();
            if (adapter == null || adapter.isEmpty()) {
                i3 = 0;
            } else {
                i3 = measureChildrenHeight(adapter, i, i2);
            }
            // Example: an AT_MOST limit of 300 with a summed height of 156 keeps 156, while a sum
            // of 456 is clipped to 300.
            if (mode == View.MeasureSpec.AT_MOST && i3 > size) {
                i3 = size;
            }
        } else {
            i3 = getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), i3);
    }
}
