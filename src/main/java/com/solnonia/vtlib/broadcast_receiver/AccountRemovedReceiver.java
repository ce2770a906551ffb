/*
 * Reconciles the app's stored logged-in accounts with the accounts the device account helper still
 * reports, and ends the session of any stored account whose id matches no device account name.
 * onReceive first fills the three public fields through injection, then works in two passes: one
 * collects the missing accounts, and a second logs each one and removes its session. Because of
 * this split, no session is removed while the stored list is still being scanned.
 */
package com.solnonia.vtlib.broadcast_receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountRemovedReceiver extends BroadcastReceiver {
    /**
     * Null until onReceive injects it through AccountRemovedReceiverInjector's setters, like the
     * two fields below.
     */
    public VtAccountMapper loggedInUserDbHelper;

    public AccountHelper accountGeneral;

    public UserSessionManager appState;


    private static final String TAG = AccountRemovedReceiver.class.getSimpleName();

    public static final AccountRemovedReceiver.Companion Companion = new AccountRemovedReceiver.Companion((DefaultConstructorMarker) null);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because the three dependency fields are only filled here and every
        // later step reads them.
        VtApplication.Companion.getInstance().getAppComponent().inject(this);

        try {
            List accounts = this.loggedInUserDbHelper.queryAll();
            // With no stored accounts there is nothing to reconcile, so the device accounts are
            // never queried.
            if (accounts.isEmpty()) {
                return;
            }

            Account[] systemAccounts = this.accountGeneral.getAccounts();
            Iterable iterable = (Iterable)accounts;
            Collection removedAccounts = (Collection)(new ArrayList());
            Iterator iterator = iterable.iterator();

            // Collect the logged-in accounts that no longer exist on the device.
            while(iterator.hasNext()) {
                Object element = iterator.next();
                IVtAccount vtAccount = (IVtAccount)element;
                Account[] candidates = systemAccounts;
                int count = systemAccounts.length;

                boolean found;
                // Linear search over the device accounts that compares each stored account id with
                // Account.name. For example, with stored ids "a" and "b" and one device account
                // named "a", only "b" is collected.
                search: {
                    for(int index = 0; index < count; ++index) {
                        Account it = candidates[index];
                        if (Intrinsics.areEqual(vtAccount.getAccountId(), it.name)) {
                            found = true;
                            break search;
                        }
                    }

                    found = false;
                }

                // Same as !found: no device account matched this stored account.
                if (found ^ true) {
                    removedAccounts.add(element);
                }
            }

            iterable = (Iterable)((List)removedAccounts);
            Iterator removedIterator = iterable.iterator();

            while(removedIterator.hasNext()) {
                IVtAccount removedAccount = (IVtAccount)removedIterator.next();
                Log.w(TAG, "Account " + removedAccount.getAccountId() + " has been removed.");
                this.appState.removeSession(removedAccount.getAccountId());
            }
        } catch (IllegalStateException exception) {

            // An IllegalStateException from the query or from any removal ends the whole pass.
            // Sessions removed before it stay removed, and the rest are left for a later
            // broadcast.
            Log.e(TAG, "Database connection closed. Did you login as a user in a different account?");

        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
