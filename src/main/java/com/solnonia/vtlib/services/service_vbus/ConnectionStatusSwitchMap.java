/*
 * Holds a lookup table from each ConnectionStatus ordinal to a small case number, so a switch over
 * the status can branch on 1, 2 or 3; any constant not assigned here keeps 0.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.ConnectionStatus;

public final class ConnectionStatusSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$vtlib$model$impl$ConnectionStatus = new int[ConnectionStatus.values().length];

    static {
        $SwitchMap$com$solnonia$vtlib$model$impl$ConnectionStatus[ConnectionStatus.CONNECTING.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$model$impl$ConnectionStatus[ConnectionStatus.CONNECTED.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$model$impl$ConnectionStatus[ConnectionStatus.DISCONNECTED.ordinal()] = 3;
    }
}
