/*
 * CoordinatorLayout behavior for a FloatingActionMenu that hides the menu while the user drags
 * content downward and shows it again when dragging back up. It accepts vertical nested scrolls in
 * onStartNestedScroll, then reacts in onNestedScroll to the vertical distance the scrolling view
 * consumed.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;

import kotlin.jvm.internal.Intrinsics;

public final class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    public FloatingActionMenuBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu floatingActionMenu, View view, View view2, int i, int i2) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(floatingActionMenu, "child");
        Intrinsics.checkParameterIsNotNull(view, "directTargetChild");
        Intrinsics.checkParameterIsNotNull(view2, "target");
        // i holds the scroll axes and must equal vertical alone. A scroll flagged with both axes
        // fails this test and is left to the superclass.
        return i == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, floatingActionMenu, view, view2, i, i2);
    }

    @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu floatingActionMenu, View view, int i, int i2, int i3, int i4, int i5) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(floatingActionMenu, "menu");
        Intrinsics.checkParameterIsNotNull(view, "target");
        super.onNestedScroll(coordinatorLayout, floatingActionMenu, view, i, i2, i3, i4, i5);
        // i5 is the input type, so only finger-driven scrolls toggle the menu, not the later
        // fling. i2 is the consumed vertical distance: positive hides a visible menu, negative
        // shows it, and zero does nothing.
        if (i5 == ViewCompat.TYPE_TOUCH) {
            if (i2 > 0 && floatingActionMenu.getVisibility() == View.VISIBLE) {
                floatingActionMenu.hideMenu(true);
            } else if (i2 < 0) {
                floatingActionMenu.showMenu(true);
            }
        }
    }
}
