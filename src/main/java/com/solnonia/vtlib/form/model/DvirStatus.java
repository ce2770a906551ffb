/*
 * Gives each DVIR progress state a string resource for its label, and getLabel resolves it through
 * the caller's Context, so the text follows that context's resources and locale.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.R;

/**
 * Progress of a DVIR: new, being filled in, or certified (signed, no longer editable).
 */
public enum DvirStatus {
    NOT_STARTED(R.string.dvir_status_not_started),
    IN_PROGRESS(R.string.dvir_status_in_progress),
    CERTIFIED(R.string.dvir_status_certified);

    private final int labelRes;

    DvirStatus(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
