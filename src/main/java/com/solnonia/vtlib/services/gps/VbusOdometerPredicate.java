/*
 * Passes only vbus readings that have an odometer value, so GpsTracker's vbus stream never
 * subtracts from a missing odometer.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Predicate;

final class VbusOdometerPredicate<T> implements Predicate<VbusData> {
    public static final VbusOdometerPredicate INSTANCE = new VbusOdometerPredicate();

    VbusOdometerPredicate() {
    }

    @Override
    public final boolean test(VbusData vbusData) {
        return vbusData.getOdometer() != null;
    }
}
