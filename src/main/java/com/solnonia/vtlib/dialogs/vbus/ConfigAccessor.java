package com.solnonia.vtlib.dialogs.vbus;

import com.solnonia.vtlib.util.UserUtils;

public final class ConfigAccessor {
    // Injects the UserUtils dependency into the dialog
    public static final void setConfig(VbusConnectDialog vbusConnectDialog, UserUtils userUtils) {
        vbusConnectDialog.userUtils = userUtils;
    }
}
