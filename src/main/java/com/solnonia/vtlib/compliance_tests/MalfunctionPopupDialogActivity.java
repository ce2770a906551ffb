/*
 * Dialog activity that shows the description of the EventType passed as the serializable extra
 * "MF_EVENT_TYPE". It has a single OK button and cannot be dismissed by touching outside it.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.BaseDialogActivity;

public final class MalfunctionPopupDialogActivity extends BaseDialogActivity {
    public static final Companion Companion = new Companion();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras or no such key, the message is left unset. A value of another type would
        // fail this cast.
        EventType eventType = (EventType) (extras != null ? extras.getSerializable("MF_EVENT_TYPE") : null);
        if (eventType != null) {
            setMessage(AppUtils.Companion.buildMessage((Context) this, eventType.getDescriptionResourceName(), eventType.getDescription()));
        }
        String string = getString(R.string.ok);
        setPositiveButton(string, View.VISIBLE);
        // Keeps the dialog open until the OK button is used.
        setFinishOnTouchOutside(false);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
