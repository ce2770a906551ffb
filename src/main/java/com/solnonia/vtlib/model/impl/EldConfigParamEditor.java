/*
 * Base view for editing one EldConfigParam. At construction it takes full width with a bottom
 * margin, inflates the subclass's layout into itself and writes the parameter's label into that
 * layout's tvLabel. Subclasses provide the input views, override setValue and, if needed, isValid,
 * which accepts anything here.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class EldConfigParamEditor extends LinearLayout {
    private HashMap findViewCache;
    private final EldConfigParam eldConfigParam;
    private final int layoutResId;

    public final EldConfigParam getEldConfigParam() {
        return this.eldConfigParam;
    }

    public boolean isValid() {
        return true;
    }

    public EldConfigParamEditor(Context context, EldConfigParam eldConfigParam, int layoutResId) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(eldConfigParam, "eldConfigParam");
        this.eldConfigParam = eldConfigParam;
        this.layoutResId = layoutResId;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // getDimension gives pixels as a float and the cast drops the fraction, so 16.8 becomes
        // 16.
        layoutParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_gap));
        setLayoutParams(layoutParams);
        // Runs bindLabel from the constructor, so a subclass override executes before that
        // subclass's own fields are initialized.
        inflateLayout();
    }

    private final void inflateLayout() {
        // Inflating with this as the root attaches the new views directly to this layout.
        LayoutInflater.from(getContext()).inflate(this.layoutResId, this);
        bindLabel();
    }

    protected void bindLabel() {
        TextView textView = (TextView) findViewById(R.id.tvLabel);
        // Throws if the inflated layout has no tvLabel view.
        Intrinsics.checkExpressionValueIsNotNull(textView, "findViewById<TextView>(R.id.tvLabel)");
        textView.setText(this.eldConfigParam.getLabel());
    }

    /**
     * Only checks for null; the base class stores nothing and leaves eldConfigParam unchanged.
     */
    public void setValue(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
    }
}
