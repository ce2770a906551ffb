/*
 * MaterialButton that, below Lollipop, wraps its icon with DrawableCompat so compat tinting can
 * apply to it. The shorter constructors delegate to the three-argument one, supplying the
 * materialButtonStyle attribute as the default style.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class MaterialButtonCompat extends MaterialButton {
    public MaterialButtonCompat(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable icon = getIcon();
            // DrawableCompat.wrap returns a drawable that supports tint calls on older API levels.
            setIcon(DrawableCompat.wrap(icon));
        }
    }

    public MaterialButtonCompat(Context context) {
        this(context, null);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public MaterialButtonCompat(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, com.google.android.material.R.attr.materialButtonStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
