/*
 * Replaces AccountManager.addAccount under Robolectric with a path that finds the app's own
 * authenticator service, creates it, and calls its addAccount with a Request as the response.
 * Request is both the binder the authenticator answers through and the future handed back to the
 * caller, so the result, error and done flag it holds are shared by both sides. When the
 * authenticator answers with an intent and there is a calling activity, that screen is started and
 * the request stays open. Any final answer or error goes through finish, which posts the caller's
 * callback.
 */
package com.solnonia.vtlib.app;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * The host's side of AccountManager.addAccount (robolectric.properties): as Android does, it binds the
 * authenticator service that the manifest declares, calls its addAccount, starts the login screen that it
 * returns from the caller's activity, and hands the screen's answer to the caller's callback.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    /**
     * Returns the request at once. If the login screen was started, isDone stays false until an
     * answer arrives through onResult or onError.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        Request request = new Request(activity, callback, handler);
        try {
            // If no service in this package answers the action, info is null and the next line
            // throws NullPointerException, which the catch below turns into an
            // AuthenticatorException on the request.
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            // The class named in the manifest is loaded and taken through Robolectric's service
            // lifecycle. A class that is not a Service fails asSubclass with ClassCastException,
            // which is also caught below.
            Service service = Robolectric.setupService(Class.forName(info.serviceInfo.name).asSubclass(Service.class));
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
            // A null options bundle is replaced by an empty one before the authenticator sees it.
            authenticator.addAccount(request, accountType, authTokenType, requiredFeatures,
                    addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            request.finish(null, new AuthenticatorException(e));
        }
        return request;
    }

    /**
     * Its result, error and done fields are written only by finish. Before that, getResult returns
     * null rather than blocking, since nothing here waits.
     */
    private static final class Request extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;
        private boolean done;

        Request(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onResult(Bundle bundle) {
            // Without a calling activity, a bundle that carries an intent is finished as the
            // result, which leaves the caller to start the screen itself.
            Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                activity.startActivity(intent);
            } else {
                finish(bundle, null);
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            finish(null, errorCode == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(errorMessage) : new AuthenticatorException(errorMessage));
        }

        /**
         * The callback never runs inline: it is posted to the caller's handler, or to the main
         * looper when none was given. A test must therefore let that looper run before the
         * callback sees the result.
         */
        void finish(Bundle bundle, Exception exception) {
            result = bundle;
            error = exception;
            done = true;
            if (callback != null) {
                (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // The error is always one of the two types this class creates, so the cast on the next
            // line holds.
            if (error instanceof OperationCanceledException) throw (OperationCanceledException) error;
            if (error != null) throw (AuthenticatorException) error;
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored: the answer is whatever has arrived by now, possibly null.
            return getResult();
        }
    }
}
