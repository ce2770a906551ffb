/*
 * Immutable event pairing one VbusData value with a boolean flag. Both are set once in the
 * constructor and read through getters, and instances compare by identity.
 */
package com.solnonia.vtlib.events;

import com.solnonia.vtlib.model.impl.VbusData;

public final class VbusDataFlaggedEvent {
    private final VbusData vbusData;
    private final boolean flag;

    public VbusDataFlaggedEvent(VbusData vbusData, boolean flag) {
        this.vbusData = vbusData;
        this.flag = flag;
    }

    public final VbusData getVbusData() {
        return vbusData;
    }

    public final boolean getFlag() {
        return flag;
    }
}
