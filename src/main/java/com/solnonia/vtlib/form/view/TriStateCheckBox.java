/*
 * Image view showing one of the four TriStateValue states as a drawable. Each click advances the
 * state through a fixed cycle and reports the new value to the optional listener.
 */
package com.solnonia.vtlib.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnonia.vtlib.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class TriStateCheckBox extends AppCompatImageView implements View.OnClickListener {
    /**
     * Optional; when it is null, clicks still change the image but nobody is notified.
     */
    private OnValueChangedListener listener;
    private TriStateValue value;

    public final OnValueChangedListener getListener() {
        return this.listener;
    }

    public final void setListener(OnValueChangedListener newListener) {
        this.listener = newListener;
    }

    public TriStateCheckBox(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Both constructors start at NEUTRAL and call setValue so that the neutral image is drawn
        // before the first click. They register the view as its own click handler.
        this.value = TriStateValue.NEUTRAL;
        this.setValue(this.value);
        this.setOnClickListener((OnClickListener) this);
    }

    public TriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.value = TriStateValue.NEUTRAL;
        this.setValue(this.value);
        this.setOnClickListener((OnClickListener) this);
    }

    public final TriStateValue getValue() {
        return this.value;
    }

    /**
     * Sets the drawable for the value and stores it. This does not notify the listener; only
     * clicks do.
     */
    public final void setValue(TriStateValue value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        switch (value) {
            case NA:
                this.setImageResource(R.drawable.insp_na);
                break;
            case PASSED:
                this.setImageResource(R.drawable.insp_check);
                break;
            case NEUTRAL:
                this.setImageResource(R.drawable.insp_neutral);
                break;
            case DEFECTIVE:
                this.setImageResource(R.drawable.insp_x);
        }

        this.value = value;
        this.invalidate();
    }

    /**
     * The order is NEUTRAL→PASSED→DEFECTIVE→NA→PASSED, so clicking never returns the box to
     * NEUTRAL. For example, three clicks from NEUTRAL end at NA, and a fourth gives PASSED.
     */
    private void cycleValue() {
        TriStateValue current = this.value;
        TriStateValue next;
        switch (current) {
            case NA:
                next = TriStateValue.PASSED;
                break;
            case PASSED:
                next = TriStateValue.DEFECTIVE;
                break;
            case NEUTRAL:
                next = TriStateValue.PASSED;
                break;
            case DEFECTIVE:
                next = TriStateValue.NA;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        this.setValue(next);
        OnValueChangedListener currentListener = this.listener;
        if (currentListener != null) {
            // The listener receives the value that was just applied, after the image has changed.
            currentListener.onValueChanged(this.value);
        }

    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.cycleValue();
    }

    public interface OnValueChangedListener {

        void onValueChanged(TriStateValue value);
    }
}
