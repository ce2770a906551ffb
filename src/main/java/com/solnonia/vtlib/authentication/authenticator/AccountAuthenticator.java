/*
 * Plugs the app's accounts into the Android account framework, which calls these callbacks and
 * receives Bundles back. A token request first reuses a cached token. Otherwise it logs in again
 * through the server authenticator with the stored password, saves the returned load balancer and
 * cookie tokens as account user data, and caches the new session token. When the server rejects
 * the credentials, or credentials must be updated, the callbacks return an intent for the sign-in
 * activity instead of a token. The dependency fields are public so an injector can set them during
 * construction, and the token and removal callbacks rely on that.
 */
package com.solnonia.vtlib.authentication.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.exceptions.AccountCreationException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.exceptions.VtIoException;
import com.solnonia.vtlib.util.AccountCrypto;

import java.io.IOException;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final String TAG;
    public AccountManager accountManager;
    public AccountHelper accountGeneral;
    public UserSessionManager appState;
    private final Context context;
    public ServerAuthenticator solnoNiaServerAuthenticator;

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String tokenType, String[] requiredFeatures, Bundle options) {
        Log.d(this.TAG, "> addAccount");
        return this.buildAuthenticatorIntentBundle(response, accountType, null, tokenType, options);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }


    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // Removal of an unidentified driver account is refused unless its ALLOW_DELETION_OVERRIDE
        // user data is exactly "true". Any other value, including null, keeps the block.
        if (!"true".equals(this.accountManager.getUserData(account, "ALLOW_DELETION_OVERRIDE"))) {
            if ("true".equals(this.accountManager.getUserData(account, "IS_UNIDENTIFIED_DRIVER"))) {
                // These keys match AccountManager's result constants, so the framework reads this
                // as a refusal with an error code and message.
                Bundle result = new Bundle();
                result.putBoolean("booleanResult", false);
                result.putInt("errorCode", 6);
                result.putString("errorMessage", "The unidentified driver account cannot be deleted.");
                return result;
            }
        }
        // Every other case gets the base class's answer.
        Bundle result = super.getAccountRemovalAllowed(response, account);
        return result;
    }


    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String errorMessage = "An unknown error occurred while renewing the token.";
        String sessionToken;
        Log.d(this.TAG, "> getAuthToken");

        // Only the two token types that getAuthTokenLabel also names are served. Any other type
        // gets an error bundle with no token.
        if (!"DriverTraq".equals(authTokenType) && !"Full access".equals(authTokenType)) {
            Bundle result = new Bundle();
            result.putString("errorMessage", "invalid authTokenType");
            return result;

        } else {
            // peekAuthToken only reads the framework's cache and does not contact the server, so a
            // non-null value is returned as is.
            sessionToken = this.accountManager.peekAuthToken(account, authTokenType);

            if (sessionToken != null) {
                Log.d(this.TAG, "> peekAuthToken returned a cached token");
                return this.buildTokenBundle(account, sessionToken);

            } else {
                try {
                    Log.d(this.TAG, "> re-authenticating");
                    sessionToken = authenticateAccount(account);
                    // A null or empty session token is not cached. It falls through to the error
                    // bundle below, which carries the initial unknown-error message.
                    if (sessionToken != null && sessionToken.length() > 0) {
                        this.accountManager.setAuthToken(account, authTokenType, sessionToken);
                        return this.buildTokenBundle(account, sessionToken);
                    }

                    Log.e(this.TAG, "Authentication Succeeded with missing Session Token");
                } catch (VtIoException e) {
                    // Unlike a plain IOException, this failure is rethrown to the caller rather
                    // than reported in a bundle.
                    throw new AccountCreationException("Authentication Failed. Check your network connection.", e);
                } catch (IOException e) {
                    Log.e(this.TAG, "Authentication Failed. Check your network connection.", e);
                    errorMessage = "Authentication Failed. Check your network connection.";
                } catch (VtAuthenticationException e) {
                    String type = account.type;
                    // Rejected credentials return the sign-in intent carrying this account's name,
                    // so the framework prompts the user instead of failing.
                    Bundle authIntentBundle = this.buildAuthenticatorIntentBundle(response, type, account.name, authTokenType, null);
                    return authIntentBundle;
                } catch (Exception e) {
                    // Other failures keep the initial unknown-error message.
                    Log.e(this.TAG, "An unknown error occurred while renewing the token.", e);
                }

                Bundle result = new Bundle();
                result.putString("errorMessage", errorMessage);
                return result;
            }
        }
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Switches on the String hash code; the equals check in each case stops a different string
        // with the same hash from matching. Unknown types get their own name with " (Label)"
        // appended.
        switch (authTokenType.hashCode()) {
            case -1707210858:
                if (authTokenType.equals("DriverTraq")) {
                    return "DriverTraq Example Account";
                }
                break;
            case 65434613:
                if (authTokenType.equals("Full access")) {
                    return "Full access to a Sample account";
                }
                break;
        }
        return authTokenType + " (Label)";
    }


    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // No features are supported, so every feature query answers false.
        Bundle result = new Bundle();
        result.putBoolean("booleanResult", false);
        return result;
    }

    /**
     * Credentials are updated through the sign-in screen, as for an expired token.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return buildAuthenticatorIntentBundle(response, account.type, account.name, authTokenType, options);
    }

    public AccountAuthenticator(Context context) {
        super(context);

        this.context = context;
        this.TAG = getClass().getSimpleName();
        // The component built here is expected to assign the public dependency fields.
        // getAuthToken and getAccountRemovalAllowed dereference them, so this must complete before
        // any callback runs.
        VtApplication.Companion.getInstance().getAppComponent().authenticatorComponentBuilder().build().inject(this);
    }

    /**
     * Wraps an intent for the sign-in activity under the "intent" key, which AccountManager
     * launches instead of returning a token. A null account name marks a new account, and a
     * non-null one carries the name for signing in again. The co-driver flag is copied from
     * options and is false when options is null.
     */
    private Bundle buildAuthenticatorIntentBundle(AccountAuthenticatorResponse response, String accountType, String accountName, String tokenType, Bundle options) {
        Intent intent = new Intent(this.context, (Class<?>)AuthenticatorActivity.class);
        intent.putExtra("IS_ADDING_CODRIVER", options != null ? options.getBoolean("IS_ADDING_CODRIVER", false) : false);
        intent.putExtra("accountAuthenticatorResponse", (Parcelable)response);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", tokenType);
        if (accountName != null) {
            intent.putExtra("ACCOUNT_NAME", accountName);
        } else {
            intent.putExtra("IS_ADDING_ACCOUNT", true);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", (Parcelable)intent);
        return bundle;
    }

    /**
     * Builds the success result under AccountManager's account name, account type and token keys.
     */
    private Bundle buildTokenBundle(Account account, String authToken) {
        Bundle result = new Bundle();
        result.putString("authAccount", account.name);
        result.putString("accountType", account.type);
        result.putString("authtoken", authToken);
        return result;
    }

    /**
     * Logs in with the stored password and returns the session token, saving the load balancer and
     * cookie tokens as user data on success. A missing password is sent as an empty string. If the
     * server rejects the login and the account is an unidentified driver, a second login uses a
     * derived password; any other account rethrows the rejection.
     */
    private String authenticateAccount(Account account) throws VtAuthenticationException, VtIoException, IOException {
        String password = this.accountManager.getPassword(account);
        if (password == null) {
            password = "";
        }

        SessionTokens loginResult;
        boolean isLoadBalancerAlreadyPopulated;
        try {
            UserSessionManager appState = this.appState;
            String name = account.name;
            // True when the session manager already holds a session for this account name; login
            // receives it as a flag.
            isLoadBalancerAlreadyPopulated = appState.getSessionByAccountName(name) != null;
            loginResult = this.solnoNiaServerAuthenticator.login(account.name, password, isLoadBalancerAlreadyPopulated);
            String loadBalancerToken = loginResult.getLoadBalancerSessionToken();
            String genericCookiesToken = loginResult.getGenericCookiesToken();
            this.accountManager.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", loadBalancerToken);
            this.accountManager.setUserData(account, "GENERIC_COOKIES_TOKEN", genericCookiesToken);
            return loginResult.getSessionToken();

        } catch (VtAuthenticationException e) {
            // Unidentified driver accounts retry with a password derived from the account id and its salt.
            if (this.accountGeneral.isUnidentifiedDriver(account)) {
                AccountCrypto crypto;
                String accountId = this.accountManager.getUserData(account, "ACCOUNT_ID");
                String passwordSalt = this.accountManager.getUserData(account, "UUID");
                // The user name is the ACCOUNT_ID user data joined to the crypto domain with "@".
                // The key is derived from it with the UUID user data as salt.
                String userName = accountId + "@" + (crypto = AccountCrypto.INSTANCE).getDomain();
                crypto = AccountCrypto.INSTANCE;
                String derivedKey = crypto.deriveKey(userName, passwordSalt);
                // The retry always passes false for the existing-session flag.
                loginResult = this.solnoNiaServerAuthenticator.login(account.name, derivedKey, false);

                // The derived key replaces the stored password only when a session token comes
                // back, so later renewals log in with it directly.
                if (!TextUtils.isEmpty((CharSequence)loginResult.getSessionToken())) {
                    this.accountManager.setPassword(account, derivedKey);

                    this.accountManager.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", loginResult.getLoadBalancerSessionToken());
                    this.accountManager.setUserData(account, "GENERIC_COOKIES_TOKEN", loginResult.getGenericCookiesToken());
                }

                // A null or empty token is still returned, and getAuthToken then answers with its
                // error bundle.
                return loginResult.getSessionToken();
            } else {
               throw e;
            }
        }
    }
}
