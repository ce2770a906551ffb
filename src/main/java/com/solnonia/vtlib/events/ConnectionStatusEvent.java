/*
 * Immutable event carrying one connection status value; it does not override equals, so instances
 * compare by identity.
 */
package com.solnonia.vtlib.events;

import com.solnonia.vtlib.model.impl.ConnectionStatus;

public final class ConnectionStatusEvent {
    private final ConnectionStatus connectionStatus;

    public ConnectionStatusEvent(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public final ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }
}
