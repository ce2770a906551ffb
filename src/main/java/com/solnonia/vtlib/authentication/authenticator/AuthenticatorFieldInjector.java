/*
 * Static setters that each assign one public dependency field of an AccountAuthenticator, with no
 * checks, so a null argument is stored as null. They can run in any order, but all four must have
 * run before a token request, because getAuthToken and authenticateAccount read these fields.
 */
package com.solnonia.vtlib.authentication.authenticator;

import android.accounts.AccountManager;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;

public final class AuthenticatorFieldInjector {
    public static void setAccountGeneral(AccountAuthenticator authenticator, AccountHelper accountGeneral) {
        authenticator.accountGeneral = accountGeneral;
    }

    public static void setAccountManager(AccountAuthenticator authenticator, AccountManager accountManager) {
        authenticator.accountManager = accountManager;
    }

    public static void setAppState(AccountAuthenticator authenticator, UserSessionManager appState) {
        authenticator.appState = appState;
    }

    public static void setSolnoNiaServerAuthenticator(AccountAuthenticator authenticator, ServerAuthenticator serverAuthenticator) {
        authenticator.solnoNiaServerAuthenticator = serverAuthenticator;
    }
}
