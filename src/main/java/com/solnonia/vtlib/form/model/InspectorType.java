/*
 * Maps each kind of inspector to a string resource; getLabel turns it into text through the
 * Context passed in, on every call.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.R;

/**
 * Who performs a DVIR inspection.
 */
public enum InspectorType {
    DRIVER(R.string.inspector_type_driver),
    MECHANIC(R.string.inspector_type_mechanic),
    OTHER(R.string.inspector_type_other);

    private final int labelRes;

    InspectorType(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
