/*
 * Retries a request once with a fresh session cookie when the server answers 401, or answers 500
 * with an error body that ErrorResponseParser turns into a VtSessionTimeoutException. The
 * vt-account header names the account. It is read and stripped before the request goes out, and
 * the account is looked up through AccountHelper only when a retry may be needed. A retry
 * invalidates the cached token, blocks for a new one, rebuilds the Cookie header and resends the
 * request through the same chain. Without an account or a new token, the first response is
 * returned.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.exceptions.VtSessionTimeoutException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccountTokenInterceptor implements Interceptor {

    private static final String TAG = "a";

    private final String authTokenType;
    private final AccountHelper accountGeneral;
    private final ErrorResponseParser exceptionParser;

    public AccountTokenInterceptor(String authTokenType, AccountHelper accountGeneral, ErrorResponseParser exceptionParser) {
        this.authTokenType = authTokenType;
        this.accountGeneral = accountGeneral;
        this.exceptionParser = exceptionParser;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Read before the header is removed below; it is null when the caller did not set it.
        String accountName = request.header("vt-account");

        request = request.newBuilder().removeHeader("vt-account").build(); // remove the custom header so we don't send it with the request
        Response response = chain.proceed(request);

        // Any other failure code passes straight through, with no account lookup.
        if (!response.isSuccessful() && (response.code() == 500 || response.code() == 401)) {
            Account requestAccount = accountGeneral.getAccountByName(accountName);
            response = retryWithNewToken(response, requestAccount, chain);
        }

        return response;
    }

    private Response retryWithNewToken(Response response, Account account, Interceptor.Chain chain) {
        try {
            boolean sessionTimeout = false;
            boolean error401 = false;

            if (response.code() == 401) {
                error401 = true;
            } else {
                // A 500 whose parsed error is not a session timeout is returned unchanged.
                Throwable errorResp = exceptionParser.parseResponseException(response, true);
                sessionTimeout = errorResp instanceof VtSessionTimeoutException;
            }

            if (account != null && (sessionTimeout || error401)) {
                String authToken = refreshAuthToken(account);

                if (authToken != null) {
                    String cookieToken = accountGeneral.getAccountManager().getUserData(account, "GENERIC_COOKIES_TOKEN");

                    if (cookieToken == null) { // Try the load balancer token instead
                        String loadBalancerToken = accountGeneral.getAccountManager().getUserData(account, "LOAD_BALANCER_SESSION_TOKEN");
                        cookieToken = loadBalancerToken == null ? null : String.format("AWSELB=%s", loadBalancerToken);
                    }

                    // Example: token "t1" with stored cookie "AWSELB=lb" gives "JSESSIONID=t1;
                    // AWSELB=lb"; with no stored cookie data it gives "JSESSIONID=t1; ".
                    String cookieHeader = String.format("JSESSIONID=%1$s; %2$s", authToken, cookieToken == null ? "" : cookieToken);

                    // Retry with the new token
                    Request retryRequest = response.request()
                            .newBuilder()
                            .header("Cookie", cookieHeader)
                            .build();
                    // The first response is closed before the second proceed, because only the
                    // retry's response is handed back to the caller.
                    response.close();
                    return chain.proceed(retryRequest);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading server response.", e);
        }

        return response;
    }


    private String refreshAuthToken( Account account ) {
        Log.w( TAG, "Token has expired. Attempting to get a new one." );

        try {
            AccountManager accountManager = accountGeneral.getAccountManager();
            String oldToken = accountManager.peekAuthToken( account, "Full access" );
            accountManager.invalidateAuthToken( this.authTokenType, oldToken );
            // Blocks the calling thread until the authenticator answers; with notifyAuthFailure
            // true, AccountManager posts a notification and returns null when the user must act.
            String newToken = accountManager.blockingGetAuthToken( account, "Full access", true );
            Log.w( TAG, String.format( "Old Token present: %s, New Token present: %s", oldToken != null, newToken != null ) );

            return newToken;
        } catch( Exception e ) {
            Log.e( TAG, "Error getting new token", e );
            // A null makes retryWithNewToken keep the original failed response.
            return null;
        }
    }
}
