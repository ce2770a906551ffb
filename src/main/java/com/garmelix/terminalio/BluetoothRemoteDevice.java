/*
 * Wraps an Android BluetoothDevice as a RemoteDevice and holds at most one Connection to it.
 * getState reads the connection's available() and falls back to STATE_DISCONNECTED when there is
 * none. connect refuses while a connection object exists and otherwise gets one from the
 * ConnectionManager singleton. closeConnection and forgetConnection clear it so connect can run
 * again.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import java.io.IOException;

/**
 * Android implementation of RemoteDevice.
 */
final class BluetoothRemoteDevice implements RemoteDevice {

    private BluetoothDevice device;
    private Context context;
    private Connection connection;
    private boolean active;
    private DeviceInfo info;

    BluetoothRemoteDevice(BluetoothDevice device, Context context, DeviceInfo info) {
        this.device = device;
        this.context = context;
        this.info = info;
        this.active = true;
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        // A null device name becomes an empty string, so toString never shows "null".
        return device.getName() == null ? "" : device.getName();
    }

    @Override
    public int getState() {
        return connection != null ? connection.available() : BluetoothGatt.STATE_DISCONNECTED;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return getName() + " " + getAddress();
    }

    // Connect to this device.
    @Override
    public Connection connect(ConnectionListener listener) throws IOException {
        int state = getState();
        Logger.traceCaller("connect in state " + state);
        // Either check alone blocks a second connect, even while a connection is still being set
        // up.
        if (connection != null || state != BluetoothGatt.STATE_DISCONNECTED)
            throw new IOException("Already connected or connecting... ");
        connection = ConnectionManager.getInstance().connect(this, listener);
        return connection;
    }

    void closeConnection() {
        try {
            if (connection != null) {
                // If close throws, the exception is dropped and the field keeps the old
                // connection.
                connection.close();
                connection = null;
            }
        } catch (Exception ex) {
        }
    }

    void forgetConnection() {
        connection = null;
    }

    /**
     * Returns true and stores the new info only when none is stored yet or the stored info does
     * not match.
     */
    boolean updateInfo(DeviceInfo deviceInfo) {
        if (info == null || !info.matches(deviceInfo)) {
            info = deviceInfo;
            return true;
        } else {
            return false;
        }
    }
}
