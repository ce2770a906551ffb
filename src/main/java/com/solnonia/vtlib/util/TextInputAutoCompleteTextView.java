/*
 * An autocomplete field meant to sit directly inside a TextInputLayout. It filters with any amount
 * of typed text, including none, runs filtering when it gains focus, and hands the layout's
 * floating hint to the input method.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public TextInputAutoCompleteTextView(Context context) {
        super(context);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true lets filtering run with zero typed characters, so an empty field still
     * produces suggestions.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /*
     * Passes the hint of an enclosing TextInputLayout to the input method
     * when the editor info has no hint of its own.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // The hint is copied only when a connection was created and the editor info has no hint
        // yet. Only the direct parent is checked, so a layout further up the hierarchy is not
        // found.
        if (null != conn && null == outAttrs.hintText) {
            ViewParent parent = this.getParent();
            if (parent instanceof TextInputLayout)
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
        }

        return conn;
    }

    // Shows the suggestions as soon as the field gains focus
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // KEYCODE_UNKNOWN is passed because gaining focus, not a key press, starts the filtering.
        // The step is skipped when no adapter is set.
        if (focused && getAdapter() != null)
            performFiltering(getText(), KeyEvent.KEYCODE_UNKNOWN);
    }
}
