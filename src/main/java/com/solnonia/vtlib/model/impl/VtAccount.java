/*
 * Holds an account identifier that is fixed at construction, plus two flags that callers change
 * through the IVtAccount setters.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IVtAccount;

/**
 * A signed-in account on this device: its name, whether it is the primary driver's, and whether
 * it is the account the background services run for.
 */
public class VtAccount extends Model implements IVtAccount {
    private final String accountId;
    private boolean primary;
    /**
     * Not a constructor argument, so every new account starts with false until
     * setBackgroundService is called.
     */
    private boolean backgroundService;

    public VtAccount(String accountId, boolean primary) {
        this.accountId = accountId;
        this.primary = primary;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    @Override
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public boolean isBackgroundService() {
        return backgroundService;
    }

    @Override
    public void setBackgroundService(boolean backgroundService) {
        this.backgroundService = backgroundService;
    }
}
