package com.garmelix.terminalio;

/**
 * Interface to implement to receive scan events.
 */
public interface ScanListener {

    /**
     * Device found, meaning an advertising packet has been received.
     *
     * @param device RemoteDevice which just sent an advertising packet.
     */
    public void onDeviceFound(RemoteDevice device);

    /**
     * Device lost, meaning its advertising packets are no longer received.
     *
     * @param device RemoteDevice no longer active in the area
     */
    public void onDeviceLost(RemoteDevice device);
}
