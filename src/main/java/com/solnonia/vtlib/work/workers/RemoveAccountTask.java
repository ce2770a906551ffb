/*
 * The one operation of removing an account and the data stored for its user.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.Account;

/**
 * Removes an account from the device together with the data stored for its user.
 */
public interface RemoveAccountTask {
    void removeAccount(Account account);
}
