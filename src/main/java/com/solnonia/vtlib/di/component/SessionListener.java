/*
 * Declares a callback for a session event carried as a VbusConnectDialog, and a builder that takes
 * that event and an AppComponent.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.vtlib.dialogs.vbus.VbusConnectDialog;

public interface SessionListener {

    void onSessionEvent(VbusConnectDialog event);

    interface Builder {
        Builder setEvent(VbusConnectDialog dialog);
        Builder setCallback(AppComponent callback);
        SessionListener build();
    }
}
