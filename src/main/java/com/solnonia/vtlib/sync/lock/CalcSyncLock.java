/*
 * Gives code outside sync the same monitor object DriverCalcSync uses, so it can synchronize on it
 * and wait out a running calc sync.
 */
package com.solnonia.vtlib.sync.lock;

import com.solnonia.vtlib.sync.DriverCalcSync;

/**
 * The lock that calc syncs hold (DriverCalcSync's), for code that must not change calcs while
 * one runs.
 */
public final class CalcSyncLock {
    private CalcSyncLock() {
    }

    public static Object getLock() {
        return DriverCalcSync.getLock();
    }
}
