/*
 * LinearLayout whose background is always a rectangular GradientDrawable, optionally with rounded
 * corners, and which can be measured as a square. The two constructors that take attributes read
 * radius, isSquare and hasBorderRadius, then convert any plain color background into that
 * gradient. The one-argument constructor does neither, so its flags stay false. Later color
 * changes go through setGradientBackground, which keeps the corner setting.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solnonia.vtlib.R;

public class ExtendedLinearLayout extends LinearLayout {
    private boolean hasBorderRadius;
    private boolean isSquare;
    /**
     * Corner radius in pixels; it defaults to 30 when the attribute is absent and is used only
     * when hasBorderRadius is true.
     */
    private float radius;

    public ExtendedLinearLayout(Context context) {
        super(context);
    }

    public ExtendedLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        // Attributes must be read first, since setGradientBackground reads hasBorderRadius and
        // radius.
        applyBackgroundColor();
    }

    public ExtendedLinearLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        readAttributes(context, attributeSet);
        applyBackgroundColor();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ExtendedLinearLayout, 0, 0);
        try {
            this.radius = obtainStyledAttributes.getDimension(R.styleable.ExtendedLinearLayout_radius, 30.0f);
            this.isSquare = obtainStyledAttributes.getBoolean(R.styleable.ExtendedLinearLayout_isSquare, false);
            this.hasBorderRadius = obtainStyledAttributes.getBoolean(R.styleable.ExtendedLinearLayout_hasBorderRadius, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            obtainStyledAttributes.recycle();
        }
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        // Both dimensions get the spec of the smaller side, compared by size; an unspecified side
        // has no size, so the other side's spec is taken.
        if (this.isSquare) {
            if (MeasureSpec.getMode(i) == MeasureSpec.UNSPECIFIED || (MeasureSpec.getMode(i2) != MeasureSpec.UNSPECIFIED
                    && MeasureSpec.getSize(i) >= MeasureSpec.getSize(i2))) {
                // Example: width AT_MOST 400 and height EXACTLY 300. Neither is unspecified and
                // 400 >= 300, so the height spec is used for both and the view becomes 300 by 300.
                i = i2;
            }
            super.onMeasure(i, i);
            return;
        }
        super.onMeasure(i, i2);
    }

    /**
     * Only a ColorDrawable keeps its color. Any other or absent background becomes color 0, which
     * is fully transparent.
     */
    private void applyBackgroundColor() {
        int i;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            i = ((ColorDrawable) background).getColor();
        } else {
            i = 0;
        }
        setGradientBackground(i, i);
    }

    @Override // android.view.View
    public void setBackgroundColor(int i) {
        // Overridden so a color set later is also drawn as a one-color gradient and keeps the
        // rounded corners.
        setGradientBackground(i, i);
    }

    public void setGradientBackground(int i, int i2) {
        // The first color sits at the bottom and the second at the top; shape 0 is
        // GradientDrawable.RECTANGLE.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{i, i2});
        gradientDrawable.setShape(0);
        if (this.hasBorderRadius) {
            gradientDrawable.setCornerRadius(this.radius);
        }
        setBackground(gradientDrawable);
    }
}
