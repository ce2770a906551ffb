/*
 * Keeps a Wi-Fi Direct link to one device whose MAC address and PIN come from the VbusVehicle
 * service. The constructor opens a WifiP2pManager channel and registers WifiStateReceiver, and
 * broadcasts then drive the work: peer changes, or a discovery that has just stopped, request the
 * peer list; handlePeerList connects when the wanted address appears; and connection broadcasts
 * move state among DISCONNECTED, PENDING_CONNECT and CONNECTED. A failed discovery while
 * disconnected, a failed connect, a dropped link and a lost channel each lead to another attempt.
 * Events reach WifiDirectListener objects through the notify methods, and dispose unregisters the
 * receiver and ends any connection.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class WifiDirectManager
{

    private static final String logTag = "a";
    /**
     * Copy-on-write, so each notify loop iterates a snapshot in insertion order; a listener may
     * add or remove listeners inside a callback, and adding the same listener twice keeps one
     * entry.
     */
    private final CopyOnWriteArraySet<WifiDirectListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Bound to the main looper; it runs the delayed discovery and channel retries.
     */
    private final Handler handler;
    private final VbusVehicle service;
    /**
     * Held in one field so that discoverPeers' onSuccess can remove the same Runnable its
     * onFailure posted, because removeCallbacks matches by identity.
     */
    private final Runnable discoverPeersTask = this::discoverPeers;
    /**
     * Starts DISCONNECTED; handlePeerList connects only in this state, and connectToDevice sets
     * PENDING_CONNECT before it sends the connect request.
     */
    private WifiDirectState state = WifiDirectState.DISCONNECTED;
    private Context context;
    private WifiP2pManager manager;
    private BroadcastReceiver receiver;
    private WifiP2pDevice thisDevice;
    /**
     * Read once at construction; disconnectFromDevice checks it to decide whether to remove the
     * group.
     */
    private VtDevicePreferences preferences = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
    /**
     * This and p2pState hold the latest broadcast extras and stay 0 until the first such
     * broadcast; handlePeerList reads both before reporting the device unreachable.
     */
    private int discoveryState;
    private int p2pState;
    private WifiP2pManager.Channel channel;
    private WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener()
    {

        @Override
        public void onPeersAvailable(WifiP2pDeviceList peers)
        {
            Log.i(logTag, "onPeersAvailable");

            // Listeners get a new ArrayList of the devices on every peer-list answer, whether or
            // not a connection is attempted.
            notifyPeersChanged(new ArrayList<>(peers.getDeviceList()));

            // Without a service there is no target address or PIN, so peers are only reported.
            if (service != null)
            {
                handlePeerList(peers);
            }
        }
    };
    private WifiP2pManager.ChannelListener channelListener = new WifiP2pManager.ChannelListener()
    {

        @Override
        public void onChannelDisconnected()
        {
            // The framework dropped the channel; the Toast uses the stored application context.
            Toast.makeText(context, context.getString(R.string.error_channel_lost), Toast.LENGTH_LONG)
                    .show();

            state = WifiDirectState.DISCONNECTED;
            // Rebuilds the channel after 5000 ms; initializeChannel replaces the channel field, so
            // later calls use the new one.
            handler.postDelayed(this::retryInitialize, 5000);
        }

        private void retryInitialize()
        {
            initializeChannel();
        }
    };

    public WifiDirectManager(Context context, VbusVehicle service)
    {

        // The application context is kept instead of the one passed in, and both receiver
        // registration and Toasts use it.
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.service = service;
        receiver = new WifiStateReceiver();

        // The channel is created before the receiver is registered because the broadcast branches
        // pass channel to the manager.
        initializeChannel();
        registerReceiver();
    }

    private void initializeChannel()
    {

        Log.i(logTag, "initializeChannel");

        // Callbacks for this channel run on the main looper, and channelListener is told if the
        // framework drops it.
        channel = manager.initialize(context, Looper.getMainLooper(), channelListener);
    }

    public void addListener(WifiDirectListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(WifiDirectListener listener)
    {
        listeners.remove(listener);
    }

    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // Registers exactly the five actions that WifiStateReceiver maps; this registration lasts
        // until teardown unregisters it.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Once the receiver is unregistered, connection broadcasts no longer update state. A CONNECTED
     * link is removed and reported at once, and if removeGroup later succeeds, its callback
     * reports again, so listeners may get onDisconnected twice. A PENDING_CONNECT is cancelled,
     * and its callback resets state.
     */
    private void teardown()
    {
        context.unregisterReceiver(receiver);

        if (state == WifiDirectState.CONNECTED)
        {
            disconnectFromDevice();
            notifyDisconnected();
            state = WifiDirectState.DISCONNECTED;
        }
        else if (state == WifiDirectState.PENDING_CONNECT)
        {
            cancelConnectionRequest();
        }
    }

    /**
     * Call once: a second call reaches unregisterReceiver for a receiver already removed, which
     * Android rejects with IllegalArgumentException.
     */
    public void dispose()
    {
        Log.i(logTag, "Disposing of " + logTag);

        teardown();
        // Listeners are cleared only after teardown so that they still hear the final disconnect.
        listeners.clear();
    }

    public void discoverPeers()
    {
        Log.i(logTag, "discoverPeers");
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener()
        {

            @Override
            public void onSuccess()
            {
                Log.i(logTag, "discoverPeers.onSuccess");
                // A success cancels any retry queued by an earlier failure.
                handler.removeCallbacks(discoverPeersTask);
            }

            @Override
            public void onFailure(int reasonCode)
            {

                // Codes other than these three keep an empty label, but the numeric code is still
                // logged.
                String reason = "";
                switch (reasonCode)
                {
                    case WifiP2pManager.ERROR:
                        reason = "ERROR";
                        break;

                    case WifiP2pManager.P2P_UNSUPPORTED:
                        reason = "P2P_UNSUPPORTED";
                        break;

                    case WifiP2pManager.BUSY:
                        reason = "BUSY";
                        break;
                }
                Log.i(logTag, "discoverPeers.onFailure reasonCode: " + reasonCode + " " + reason);

                // P2P_UNSUPPORTED is reported and never retried; other failures retry only while
                // DISCONNECTED, so a pending or live connection ends the retry loop.
                if (reasonCode == WifiP2pManager.P2P_UNSUPPORTED)
                {
                    notifyFailure(WifiDirectError.WIFI_DIRECT_NOT_SUPPORTED, "Wifi Direct is not supported", null);
                }
                else if (state == WifiDirectState.DISCONNECTED)
                {
                    // discover peers failed; try again in 5 seconds.
                    handler.postDelayed(discoverPeersTask, 5000);
                }
            }

        });
    }

    private void connectToDevice(WifiP2pDevice device, String pin)
    {
        Log.i(logTag, "connectToDevice");

        // Returns only when already CONNECTED, not when PENDING_CONNECT; handlePeerList calls this
        // only while DISCONNECTED.
        if (state == WifiDirectState.CONNECTED)
        {
            return;
        }

        state = WifiDirectState.PENDING_CONNECT;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;

        // Uses push-button setup when the peer supports it, otherwise keypad WPS with the given
        // PIN, so pin matters only in the keypad branch.
        if (device.wpsPbcSupported())
        {
            config.wps.setup = WpsInfo.PBC;
        }
        else
        {
            config.wps.setup = WpsInfo.KEYPAD;
            config.wps.pin = pin;
        }

        // onSuccess means only that the request was accepted; state becomes CONNECTED only when
        // the connection-changed broadcast reports a link.
        manager.connect(channel, config, new WifiP2pManager.ActionListener()
        {

            @Override
            public void onSuccess()
            {
                Log.i(logTag, "initiate connectToDevice.onSuccess");
            }

            @Override
            public void onFailure(int reason)
            {
                Log.i(logTag, "initiate connectToDevice.onFailure");

                // There was an error while attempting to connect. reset state and discover peers again.
                state = WifiDirectState.DISCONNECTED;
                // Restarts discovery so that the next peer list can try the device again.
                discoverPeers();
            }

        });
    }

    public void cancelConnectionRequest()
    {
        Log.i(logTag, "cancelConnectionRequest");
        manager.cancelConnect(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                Log.i(logTag, "cancelConnectionRequest.onSuccess");
                // State returns to DISCONNECTED only when the cancel succeeds; on failure it stays
                // as it was.
                state = WifiDirectState.DISCONNECTED;
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.i(logTag, "cancelConnectionRequest.onFailure  reasonCode:" + reasonCode);
            }

        });
    }

    private void disconnectFromDevice()
    {
        // When this preference is true, neither the group nor the persistent groups are removed.
        if (preferences.isVbusPreviouslyStarted())
        {
            return;
        }

        Log.i(logTag, "disconnectFromDevice");
        manager.removeGroup(channel, new WifiP2pManager.ActionListener()
        {
            @Override
            public void onSuccess()
            {
                Log.i(logTag, "disconnectFromDevice.onSuccess");
                state = WifiDirectState.DISCONNECTED;
                notifyDisconnected();
            }

            @Override
            public void onFailure(int reasonCode)
            {
                Log.i(logTag, "disconnectFromDevice.onFailure  reasonCode:" + reasonCode);
            }
        });

        // Runs right after removeGroup is queued, without waiting for its result.
        deletePersistentGroups();
    }

    private void handlePeerList(WifiP2pDeviceList peers)
    {
        // Connects to the first peer whose address matches getEldMacAddress, ignoring case.
        // Unreachable is reported only once discovery has stopped and P2P is enabled, so a list
        // that arrives mid-scan without the device raises nothing.
        if (state == WifiDirectState.DISCONNECTED)
        {
            boolean found = false;
            for (WifiP2pDevice device : peers.getDeviceList())
            {
                if (device.deviceAddress.equalsIgnoreCase(service.getEldMacAddress()))
                {
                    connectToDevice(device, service.getEldPin());
                    found = true;
                    break;
                }
            }
            if ((discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED)
                    && (p2pState == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
                    && !found)
            {
                Log.i(logTag, "Wifi Direct Device not reachable");
                notifyFailure(WifiDirectError.WIFI_DIRECT_DEVICE_NOT_REACHABLE, "Wifi Direct Device not reachable", null);
            }
        }
    }

    // Removes persistent groups 0-31 through the deletePersistentGroup method, found by reflection.
    private void deletePersistentGroups()
    {
        try
        {
            Method[] methods = WifiP2pManager.class.getMethods();
            for (Method method : methods)
            {
                // deletePersistentGroup is not part of the public SDK, so it is looked up by name
                // on each call; if it is absent, the loop does nothing and no error is reported.
                if (method.getName().equals("deletePersistentGroup"))
                {
                    for (int netId = 0; netId < 32; netId++)
                    {
                        // Passes null as the listener, so no deletion result is seen; the first
                        // invoke exception stops the remaining ids and is reported as
                        // WIFI_DIRECT_UNKNOWN_ERROR.
                        method.invoke(manager, channel, netId, null);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error removing wifi direct persistent groups", e);
            notifyFailure(WifiDirectError.WIFI_DIRECT_UNKNOWN_ERROR, "Error removing wifi direct persistent groups", e);
        }
    }

    /**
     * Each notify method logs once, then calls every listener in order on the caller's thread.
     */
    private void notifyConnected(InetAddress groupOwnerAddress)
    {
        Log.i(logTag, "sendWifiP2pConnected");

        for (WifiDirectListener listener : listeners)
        {
            listener.onConnected(groupOwnerAddress);
        }
    }

    private void notifyDisconnected()
    {
        Log.i(logTag, "sendWifiP2pDisconnected");

        for (WifiDirectListener listener : listeners)
        {
            listener.onDisconnected();
        }
    }

    private void notifyPeersChanged(List<WifiP2pDevice> peers)
    {
        Log.i(logTag, "sendWifiP2pPeersChanged");

        for (WifiDirectListener listener : listeners)
        {
            listener.onPeersChanged(peers);
        }
    }

    private void notifyThisDeviceChanged()
    {
        Log.i(logTag, "sendWifiP2pMyDeviceChanged");

        for (WifiDirectListener listener : listeners)
        {
            listener.onThisDeviceChanged(thisDevice);
        }
    }

    private void notifyFailure(WifiDirectError error, String message, Throwable throwable)
    {
        Log.i(logTag, "sendWifiP2pFailure");

        for (WifiDirectListener listener : listeners)
        {
            listener.onFailure(error, message, throwable);
        }
    }

    /**
     * Each value is raised from exactly one place in this class.
     */
    public enum WifiDirectError
    {
        WIFI_DIRECT_UNKNOWN_ERROR,
        WIFI_DIRECT_NOT_SUPPORTED,
        WIFI_DIRECT_DISABLED,
        WIFI_DIRECT_DEVICE_NOT_REACHABLE,
        WIFI_DIRECT_CONNECTION_FAILED,
    }

    private enum WifiDirectState
    {
        CONNECTED,
        PENDING_CONNECT,
        DISCONNECTED
    }

    private class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int action = -1;
            // The action is first mapped to a code; an action outside the five registered ones
            // leaves -1, and the second switch ignores it.
            switch (intent.getAction())
            {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                    action = 0;
                    break;
                case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                    action = 1;
                    break;
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    action = 2;
                    break;
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    action = 3;
                    break;
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                    action = 4;
                    break;
            }

            int state;
            switch (action)
            {
                case 0:
                    // -1 is used when the extra is missing; only WIFI_P2P_STATE_DISABLED triggers
                    // a failure event.
                    state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    p2pState = state;
                    Log.i(logTag, "WiFiDirectBroadcastReceiver.WIFI_P2P_STATE_CHANGED_ACTION state:" + state);
                    if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED)
                    {
                        notifyFailure(WifiDirectError.WIFI_DIRECT_DISABLED, "Wifi direct disabled", null);
                    }

                    break;

                case 1:
                    // The previous value is kept so that requestPeers runs only when discovery
                    // goes from started to stopped, not on repeated stop broadcasts.
                    int existingState = discoveryState;
                    state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
                    discoveryState = state;
                    Log.i(logTag, "WiFiDirectBroadcastReceiver.WIFI_P2P_DISCOVERY_CHANGED_ACTION state:" + state);

                    if (existingState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED && state == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED)
                    {
                        manager.requestPeers(channel, peerListListener);
                    }

                    break;

                case 2:
                    Log.i(logTag, "WiFiDirectBroadcastReceiver.WIFI_P2P_PEERS_CHANGED_ACTION");
                    // Every peers-changed broadcast asks for a fresh list, which goes to
                    // peerListListener.
                    manager.requestPeers(channel, peerListListener);
                    break;

                case 3:
                    Log.i(logTag, "WiFiDirectBroadcastReceiver.WIFI_P2P_CONNECTION_CHANGED_ACTION");

                    NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (info.isConnected())
                    {
                        Log.i(logTag, "P2P connection changed: connected");

                        // CONNECTED is set before listeners are told, so a listener that calls
                        // back in sees the new state.
                        WifiDirectManager.this.state = WifiDirectState.CONNECTED;
                        WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

                        notifyConnected(p2pInfo.groupOwnerAddress);
                    }
                    else
                    {
                        Log.i(logTag, "P2P connection changed: disconnected");

                        // The old state picks the event: a live link reports onDisconnected, a
                        // pending one reports WIFI_DIRECT_CONNECTION_FAILED, and DISCONNECTED
                        // reports nothing.
                        if (WifiDirectManager.this.state == WifiDirectState.CONNECTED)
                        {
                            notifyDisconnected();
                        }

                        if (WifiDirectManager.this.state == WifiDirectState.PENDING_CONNECT)
                        {
                            notifyFailure(WifiDirectError.WIFI_DIRECT_CONNECTION_FAILED, "Connection Failure", null);
                        }

                        WifiDirectManager.this.state = WifiDirectState.DISCONNECTED;
                        // Discovery restarts after every disconnected broadcast, so the target
                        // device can be found again.
                        discoverPeers();
                    }

                    break;

                case 4:
                    Log.i(logTag, "WiFiDirectBroadcastReceiver.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");

                    // The stored device is what notifyThisDeviceChanged passes to listeners.
                    thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    notifyThisDeviceChanged();
                    break;
            }
        }
    }
}
