package com.garmelix.terminalio;

import java.io.IOException;

/**
 * Connection to a remote device.
 */
public interface Connection {

    /**
     * Trigger disconnection.
     *
     * @throws IOException if anything fails
     */
    public void close() throws IOException;

    /**
     * Write data.
     *
     * @param data to write
     */
    public void write(byte[] data);

    /**
     * Current state of this connection, as reported by {@link RemoteDevice#getState()}.
     */
    public int available();
}
