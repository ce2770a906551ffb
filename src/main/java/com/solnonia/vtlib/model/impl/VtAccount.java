package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IVtAccount;

/**
 * A signed-in account on this device: its name, whether it is the primary driver's, and whether
 * it is the account the background services run for. IVtAccount names the primary flag
 * active and the background-service flag suspended.
 */
public class VtAccount extends Model implements IVtAccount {
    private final String accountId;
    private boolean primary;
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
    public boolean isActive() {
        return primary;
    }

    @Override
    public void setActive(boolean active) {
        this.primary = active;
    }

    @Override
    public boolean isSuspended() {
        return backgroundService;
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.backgroundService = suspended;
    }

    public void setBackgroundService(boolean backgroundService) {
        this.backgroundService = backgroundService;
    }
}
