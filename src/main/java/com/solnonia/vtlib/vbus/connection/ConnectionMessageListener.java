/*
 * Callback for requesting a connection reset with a reason and a lost flag.
 */
package com.solnonia.vtlib.vbus.connection;

public interface ConnectionMessageListener {
    void resetConnection(String message, boolean connectionLost);
}
