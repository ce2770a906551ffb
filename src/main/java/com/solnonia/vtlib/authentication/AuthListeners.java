/*
 * Groups two callback contracts for the authentication flow. AuthRequestHandler receives the
 * details or credentials a user submits, or a cancel. AuthFlowListener, which also takes auth
 * results, reports sync toggling, account add, remove and selection, and login outcomes.
 */
package com.solnonia.vtlib.authentication;

public interface AuthListeners {

    interface AuthRequestHandler {

        void onAccountDetails(final String accountName,
                              final String password,
                              final String authCode,
                              final String accessType,
                              final boolean logoutOtherSessions);

        void onCredentials(final String username, final String password);

        void onCancel();
    }

    interface AuthFlowListener extends AuthenticatorImpl.OnAuthResultListener {

        void onSyncToggled(final boolean syncEnabled);

        void onAccountAdded(final boolean added, final String accountType, final int errorMessageResId);

        void onAccountRemoved(final String accountName);

        void onAccountSelected(final String accountName);

        void onLoginResult(final String password, final boolean logoutAllSessions);
    }
}
