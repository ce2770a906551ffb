/*
 * Callback base with a no-op onValue that subclasses override to receive integer values.
 */
package com.caltafen.ble;

public abstract class ConnectionListener {
    public void onValue(int value) {};
}
