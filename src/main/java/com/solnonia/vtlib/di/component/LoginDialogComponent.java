package com.solnonia.vtlib.di.component;

import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.vtlib.authentication.authenticator.AuthenticatorHost;

/**
 * A single component injects two unrelated targets. Its builder takes no arguments.
 */
public interface LoginDialogComponent {

    void inject(LoginTaskActivityDialog loginTaskActivityDialog);

    void inject(AuthenticatorHost authenticatorHost);

    interface Builder {
        LoginDialogComponent build();
    }
}
