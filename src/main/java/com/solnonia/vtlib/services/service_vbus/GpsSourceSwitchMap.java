/*
 * Holds a lookup table from each GpsSource ordinal to a case number 1, 2 or 3 for switching on the
 * source; any constant not assigned keeps 0.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.impl.GpsSource;

public final class GpsSourceSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$GpsSource = new int[GpsSource.values().length];

    static {
        $SwitchMap$com$solnonia$hos$model$impl$GpsSource[GpsSource.EITHER_DEVICE.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$GpsSource[GpsSource.MOBILE_DEVICE.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$GpsSource[GpsSource.VBUS_DEVICE.ordinal()] = 3;
    }
}
