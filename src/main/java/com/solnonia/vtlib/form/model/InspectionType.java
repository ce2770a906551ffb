/*
 * Pairs each inspection time with a string resource id, and getLabel looks it up through the given
 * Context, so nothing is resolved until a label is asked for.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.R;

/**
 * When a DVIR inspection is done: before the trip, after it, or at any other time.
 */
public enum InspectionType {
    PRE_TRIP(R.string.inspection_type_pre_trip),
    POST_TRIP(R.string.inspection_type_post_trip),
    AD_HOC(R.string.inspection_type_ad_hoc);

    private final int labelRes;

    InspectionType(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
