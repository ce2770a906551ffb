/*
 * Decides whether a vbus reading carries a full position, meaning latitude, longitude and GPS time
 * are all present. GpsTracker builds a vbus fix only from readings that pass, calling isComplete
 * directly on the shared instance.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class VbusCompletenessPredicate extends Lambda<Boolean> implements Function1<VbusData, Boolean> {
    public static final VbusCompletenessPredicate INSTANCE = new VbusCompletenessPredicate();

    @Override
    public Boolean invoke(VbusData vbusData) {
        return isComplete(vbusData);
    }

    public final boolean isComplete(VbusData vbusData) {
        return vbusData.getLatitude() != null && vbusData.getLongitude() != null && vbusData.getGpsTime() != null;
    }

    VbusCompletenessPredicate() {
        super(1);
    }
}
