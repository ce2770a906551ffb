package com.garmelix.terminalio;

import java.io.IOException;

/**
 * Representation of discovered or connected device.<br>
 * RemoteDevice is delivered through {@link ScanListener#onDeviceFound(RemoteDevice)}.
 */
public interface RemoteDevice {

    /**
     * Address of this device.
     *
     * @return Bluetooth mac address
     */
    public String getAddress();

    /**
     * Connection state of this device.
     *
     * @return state of the current connection, or 0 if there is none
     */
    public int getState();

    /**
     * Return current Connection associated with this device.
     *
     * @return connection object if any, or null
     */
    public Connection getConnection();

    /**
     * Currently in range (active) or previously in range (inactive).
     *
     * @return true if device is currently active
     */
    public boolean isActive();

    /**
     * Connect to this device.
     * <p/>
     * Connection is not established after return from connect(), but the Connection
     * object is immediately available through getConnection()
     *
     * @param listener to receive connection states and data
     * @return connection object
     * @throws IOException if already connected or connecting
     */
    public Connection connect(ConnectionListener listener) throws IOException;
}
