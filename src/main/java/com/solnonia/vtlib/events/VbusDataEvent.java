/*
 * Immutable event carrying one VbusData value; it does not override equals, so instances compare
 * by identity.
 */
package com.solnonia.vtlib.events;

import com.solnonia.vtlib.model.impl.VbusData;

public final class VbusDataEvent {
    private final VbusData vbusData;

    public VbusDataEvent(VbusData vbusData) {
        this.vbusData = vbusData;
    }

    public final VbusData getVbusData() {
        return vbusData;
    }
}
