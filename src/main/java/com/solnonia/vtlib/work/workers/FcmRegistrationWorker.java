/*
 * Uploads the current push token to the server for each account whose stored registration id
 * differs from it, and records the token on the account once the upload succeeds. Accounts already
 * holding the token are skipped, so a retry resends only to the accounts that failed.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.MessagingToken;

import java.util.Arrays;


/**
 * Attempts to send Firebase Cloud Messaging token up to server for all accounts
 */
public final class FcmRegistrationWorker extends Worker {
    public static final FcmRegistrationCompanion companion = new FcmRegistrationCompanion();
    private static final String logTag = FcmRegistrationWorker.class.getSimpleName();
    private final AccountHelper accountGeneral;
    private final AccountManager accountManager;
    private final MessagingTokenApi messagingTokenApiRequest;
    private final String token;


    @Override
    public Result doWork() {
        // An empty or null token means there is nothing to send, and the run counts as done.
        if (TextUtils.isEmpty((CharSequence) token)) {
            return Result.success();
        } else {
            Account[] accounts = accountGeneral.getAccounts();
            boolean allSent = true;

            for (Account account : accounts) {
                String gcmToken = this.accountManager.getUserData(account, "GCM_REGISTRATION_ID");
                // Example: with three accounts, one already holding the token and one whose upload
                // fails, the third is updated, the failed one keeps its old id, and the run
                // retries.
                if (!token.equals(gcmToken)) {
                    if (this.sendTokenToServer(account)) {
                        accountManager.setUserData(account, "GCM_REGISTRATION_ID", token);
                    } else {
                        allSent = false;
                    }
                }
            }

            Result result;
            if (allSent) {
                result = Result.success();
            } else {
                result = Result.retry();
            }

            return result;
        }
    }

    private final boolean sendTokenToServer(Account account) {
        Log.d(logTag, String.format("Sending GCM token '%s' for account '%s': ", Arrays.copyOf(new Object[]{token, account.name}, 2)));
        boolean sent = false;

        try {
            long userId = accountGeneral.getUserId(account);
            // The local MessagingToken shadows the field, so this.token is the string sent, tagged
            // "gcm" with the account's user id.
            MessagingToken token = new MessagingToken(this.token, "gcm", userId);
            messagingTokenApiRequest.postToken(account, (IModel) token);
            sent = true;
        } catch (Exception e) {
            Log.e(logTag, "Error registering GCM token with SolnoNia server:", (Throwable) e);
        }

        return sent;
    }

    public FcmRegistrationWorker(Context appContext, WorkerParameters workerParams, AccountHelper accountGeneral, AccountManager accountManager, MessagingTokenApi messagingTokenApiRequest, String token) {
        super(appContext, workerParams);
        this.accountGeneral = accountGeneral;
        this.accountManager = accountManager;
        this.messagingTokenApiRequest = messagingTokenApiRequest;
        this.token = token;
    }

    public static final class FcmRegistrationCompanion {
        private FcmRegistrationCompanion() {
        }
    }
}
