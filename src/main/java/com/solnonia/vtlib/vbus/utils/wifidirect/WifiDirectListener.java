/*
 * WifiDirectManager calls these on every registered listener for connection, peer-list, own-device
 * and failure events; onFailure's throwable is often null.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.util.List;

public interface WifiDirectListener
{
    void onConnected(InetAddress groupOwnerAddress);

    void onDisconnected();

    void onPeersChanged(List<WifiP2pDevice> peers);

    void onThisDeviceChanged(WifiP2pDevice thisDevice);

    void onFailure(WifiDirectManager.WifiDirectError error, String message, Throwable throwable);
}
