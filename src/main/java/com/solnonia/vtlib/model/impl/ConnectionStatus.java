/*
 * Lists the stages of a device link and answers stage queries. The checks form a chain in which
 * GPS_ACQUIRED also counts as data received, device found and connecting.
 */
package com.solnonia.vtlib.model.impl;

public enum ConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DEVICE_FOUND,
    DATA_RECEIVED,
    GPS_ACQUIRED;       // gps lock acquired.

    public final boolean isDisconnected() {
        return this == DISCONNECTED;
    }

    // Later stages (device found, data received, gps acquired) also count as connecting
    public final boolean isConnecting() {
        return this == CONNECTING || this.isDeviceFound();
    }

    public final boolean isConnected() {
        return this == CONNECTED;
    }

    /**
     * True for DEVICE_FOUND, DATA_RECEIVED and GPS_ACQUIRED. CONNECTED is in none of these chains,
     * so it is not counted as connecting.
     */
    public final boolean isDeviceFound() {
        return this == DEVICE_FOUND || this.isDataReceived();
    }

    public final boolean isDataReceived() {
        return this == DATA_RECEIVED || this.isGpsAcquired();
    }

    public final boolean isGpsAcquired() {
        return this == GPS_ACQUIRED;
    }
}
