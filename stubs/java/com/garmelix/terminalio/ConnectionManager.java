// Stand-in for the TerminalIO SDK's ConnectionManager (com.garmelix.terminalio, not in the tree).
// Connections it opens answer every write with "$OK" and a write result, and deliver the data a caller sends with
// StandInConnection.receive (for an ATrack: the status line its AT$BTEN report format gives).
package com.garmelix.terminalio;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

public final class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();
    private final Map<String, StandInConnection> connections = new HashMap<>();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public Connection connect(RemoteDevice device, ConnectionListener listener) {
        StandInConnection connection = new StandInConnection(listener);
        connections.put(device.getAddress(), connection);
        listener.onConnected(connection);
        return connection;
    }

    public StandInConnection getConnection(String address) {
        return connections.get(address);
    }

    public static final class StandInConnection implements Connection {
        private final ConnectionListener listener;
        private int state = BluetoothGatt.STATE_CONNECTED;

        StandInConnection(ConnectionListener listener) {
            this.listener = listener;
        }

        /** Feeds bytes from the device to the listener. */
        public void receive(String text) {
            listener.onData(this, text.getBytes());
        }

        @Override
        public void close() {
            state = BluetoothGatt.STATE_DISCONNECTED;
            listener.onMessage(this, "disconnected");
        }

        @Override
        public void write(byte[] data) {
            if (data == null) return;
            listener.onData(this, "$OK\r\n".getBytes());
            listener.onWriteResult(this, 0, data.length);
        }

        @Override
        public int available() {
            return state;
        }
    }
}
