package com.garmelix.terminalio;

/**
 * Interface to implement in order to receive Connection events.
 */

public interface ConnectionListener {

    /**
     * Connection esablished.
     * <p/>
     * Connection can be established via {@link RemoteDevice#connect(ConnectionListener)}.
     */
    public void onConnected(Connection connection);

    /**
     * Handle message from peer.
     *
     * @param prompt text from peer
     */
    public void onMessage(Connection connection, String prompt);

    /**
     * Handle data coming from peer.
     *
     * @param data from peer
     */
    public void onData(Connection connection, byte[] data);

    /**
     * Read request completed.
     *
     * @param result result of the read request
     * @param value  value read from requested location, if valid
     */
    public void onReadResult(Connection connection, int result, int value);

    /**
     * Write request completed.
     *
     * @param result result of the write request
     * @param value  additional result value
     */
    public void onWriteResult(Connection connection, int result, int value);

    /**
     * Handle error messages coming from peer.
     *
     * @param error message from peer
     */
    public void onError(Connection connection, String error);
}
