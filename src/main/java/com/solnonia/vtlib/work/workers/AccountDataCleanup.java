/*
 * Removes an account in two steps: it deletes the account user's rows from each given store that
 * is a ModelContentDao, then removes the account through the AccountHelper. The user id is looked
 * up first, while the account still exists.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.Account;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

import java.util.Set;

/**
 * Removes an account: deletes its user's rows from every data store it was given, then the
 * account itself.
 */
public final class AccountDataCleanup implements AppWorkerFactory, DatabaseCleanup {
    private final Set<?> resourceStores;
    private final AccountHelper accountHelper;

    public AccountDataCleanup(Set<?> resourceStores, AccountHelper accountHelper) {
        this.resourceStores = resourceStores;
        this.accountHelper = accountHelper;
    }

    @Override
    public void removeAccount(Account account) {
        // Read before anything is removed, because the account itself is removed last.
        long userId = accountHelper.getUserId(account);
        for (Object store : resourceStores) {
            // The set's elements are untyped; anything that is not a ModelContentDao is skipped
            // without notice.
            if (store instanceof ModelContentDao) {
                ((ModelContentDao<?>) store).deleteByUserId(userId);
            }
        }
        // Runs only after every store deletion returned. An exception from any of them leaves the
        // account in place.
        accountHelper.removeAccount(account);
    }
}
