/*
 * Removes accounts that have been logged out longer than the configured number of days, or whose
 * server-side user no longer matches the user id stored on the account. The inactivity cutoff is
 * fixed when the worker is built. Accounts are checked in turn, and the server check runs only for
 * accounts not already found inactive. The run reports success whatever was removed.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.User;

import java.util.List;
import java.util.Map;


import org.joda.time.DateTime;

/**
 * If an account has not been active for X number of days it will be automatically removed.
 */
public final class RemoveOldAccountsWorker extends Worker {
    public static final RemoveOldAccountsCompanion companion = new RemoveOldAccountsCompanion();
    private static final String logTag = RemoveOldAccountsWorker.class.getSimpleName();
    private final String accountType;
    private final AccountHelper accountGeneral;
    private final MyUserApi myUserApiRequest;
    private final RemoveAccountTask removeAccountTask;
    private final DateTime inactiveCutoff;
    private final AccountManager accountManager;

    @Override
    public Result doWork() {
        for (Account account : accountGeneral.getAccounts()) {
            String lastLogoutTime = this.accountManager.getUserData(account, "LAST_LOGOUT_TIME");
            boolean inactive;
            // Accounts with no logout time, or for which isUnidentifiedDriver is true, are never
            // treated as inactive, though the user id check can still remove them.
            if (lastLogoutTime != null && !accountGeneral.isUnidentifiedDriver(account)) {
                long lastLogoutMillis = Long.parseLong(lastLogoutTime);
                // With a 30-day limit, a logout 31 days ago falls before the cutoff and marks the
                // account inactive; a logout 10 days ago does not.
                inactive = this.inactiveCutoff.isAfter(lastLogoutMillis);
            } else {
                inactive = false;
            }

            // is lastLogoutTime long ago or user is different than when account was first created?
            if (inactive || isUserIdMismatched(account)) {
                removeAccountTask.removeAccount(account);
            }
        }

        return Result.success();
    }

    private final boolean isUserIdMismatched(Account account) {
        boolean mismatched = false;

        try {
            // The cached token is invalidated and a new one is fetched by a blocking call, so the
            // user lookup below runs with fresh credentials.
            String token = this.accountManager.peekAuthToken(account, "Full access");
            this.accountManager.invalidateAuthToken(this.accountType, token);
            this.accountManager.blockingGetAuthToken(account, "Full access", true);
            AccountManager manager = this.accountGeneral.getAccountManager();
            long userId = Long.parseLong(manager.getUserData(account, "USER_ID"));
            List usersResponse = (List) this.myUserApiRequest.fetchAll(account, (Map) null).getBody();
            // An empty or null response leaves the account counted as matching; only the first
            // user in the list is compared.
            if (usersResponse != null && !usersResponse.isEmpty()) {
                mismatched = ((User) usersResponse.get(0)).getServerId() != userId;
            }
        } catch (Exception e) {
            // Any failure, such as no network or a missing USER_ID, is logged and counts as no
            // mismatch, so this check keeps the account.
            Log.e(logTag, "Error getting user details.", (Throwable) e);
        }

        return mismatched;
    }

    public RemoveOldAccountsWorker(Context appContext, WorkerParameters workerParams, AccountHelper accountGeneral, MyUserApi myUserApiRequest, RemoveAccountTask removeAccountTask, int inactiveDaysLimit, String accountType) {
        super(appContext, workerParams);
        this.accountGeneral = accountGeneral;
        this.myUserApiRequest = myUserApiRequest;
        this.removeAccountTask = removeAccountTask;
        this.accountType = accountType;
        DateTime cutoff = DateTime.now().minusDays(inactiveDaysLimit);
        this.inactiveCutoff = cutoff;
        this.accountManager = this.accountGeneral.getAccountManager();
    }

    public static final class RemoveOldAccountsCompanion {
        private RemoveOldAccountsCompanion() {
        }
    }
}
