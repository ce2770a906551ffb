/*
 * Declares a component that injects either a LoginTaskActivityDialog or an AccountAuthenticator;
 * its Builder sets nothing and only builds.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.vtlib.authentication.authenticator.AccountAuthenticator;

public interface LoginDialogComponent {

    void inject(LoginTaskActivityDialog loginTaskActivityDialog);

    void inject(AccountAuthenticator authenticator);

    interface Builder {
        LoginDialogComponent build();
    }
}
