package com.solnonia.vtlib.vbus.ble;

import java.io.IOException;

/**
 * Interface for connection lifecycle
 */
public interface ConnectionLifecycle {
    /**
     * Starts
     * @throws IOException
     */
    void start() throws IOException;

    /**
     * Stops
     */
    void stop();
}
