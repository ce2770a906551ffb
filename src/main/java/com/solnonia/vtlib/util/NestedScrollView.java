/*
 * ScrollView whose scrolling depends on screen size, orientation and an attribute. When scrolling
 * is not allowed, it neither intercepts touches nor accepts a gesture's first down event, so
 * touches stay with its children. Until it has intercepted a touch, each measure pass resets the
 * scroll position to the top.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.solnonia.vtlib.R;

public class NestedScrollView extends ScrollView {
    /**
     * Stays false with the one-argument constructor. The attribute constructor sets it true for
     * screens that are not large, and on large portrait screens when allowScrollOnLargePortrait is
     * set.
     */
    private boolean allowScroll = false;
    /**
     * Set on the first intercepted touch while scrolling is allowed and never cleared; afterwards
     * onMeasure stops resetting the scroll position.
     */
    private boolean interceptedTouch = false;

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Computed before readAttributes, which ORs the attribute in only for large portrait
        // screens; large landscape stays false.
        this.allowScroll = !isLargeScreen();
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.NestedScrollView, 0, 0);
        try {
            boolean allowScrollOnLargePortrait = obtainStyledAttributes.getBoolean(R.styleable.NestedScrollView_allowScrollOnLargePortrait, false);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isLargeScreen()) {
                this.allowScroll = allowScrollOnLargePortrait || this.allowScroll;
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    private boolean isLargeScreen() {
        int i = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return i == Configuration.SCREENLAYOUT_SIZE_LARGE || i == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override // android.widget.ScrollView, android.view.ViewGroup, android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(motionEvent);
        }
        // Returning false for ACTION_DOWN means the view receives no further events of that
        // gesture, so it never starts dragging. Other actions go to ScrollView unchanged.
        return this.allowScroll && super.onTouchEvent(motionEvent);
    }

    @Override // android.widget.ScrollView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.allowScroll) {
            this.interceptedTouch = true;
            return super.onInterceptTouchEvent(motionEvent);
        }
        // Children keep every event when scrolling is off.
        return false;
    }

    @Override // android.widget.FrameLayout, android.view.View
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        if (!this.interceptedTouch) {
            // While interceptedTouch is false the content is pinned to the top on each layout
            // pass, which always holds when scrolling is disallowed.
            scrollTo(0, 0);
        }
    }
}
