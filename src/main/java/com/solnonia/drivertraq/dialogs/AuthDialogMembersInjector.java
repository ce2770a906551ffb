/*
 * Static setters that assign a ServerAuthenticator, UserUtils and AccountHelper directly into the
 * matching fields of a DriverAuthenticationDialog, so those fields must be visible from this
 * package.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.util.UserUtils;

public final class AuthDialogMembersInjector {
    public static void injectAuthenticator(DriverAuthenticationDialog instance, ServerAuthenticator authenticator) {
        instance.serverAuthenticator = authenticator;
    }

    public static void injectUserUtils(DriverAuthenticationDialog instance, UserUtils userUtils) {
        instance.userUtils = userUtils;
    }

    public static void injectAccountGeneral(DriverAuthenticationDialog instance, AccountHelper accountGeneral) {
        instance.accountGeneral = accountGeneral;
    }
}
