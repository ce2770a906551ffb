// Stand-in for the Digi WVA library's WVA (com.digi.wva, wvalib 2.x, not served): the Wireless Vehicle Bus Adapter
// client. It talks to no adapter: the stand-in adapter at a hostname answers every call at once, reports the VIN
// its caller sets, and sends the vehicle data its caller gives to sendVehicleData to the endpoint's listener.
package com.digi.wva;

import com.digi.wva.async.EventChannelStateListener;
import com.digi.wva.async.EventFactory;
import com.digi.wva.async.FaultCodeCommon;
import com.digi.wva.async.FaultCodeListener;
import com.digi.wva.async.VehicleDataEvent;
import com.digi.wva.async.VehicleDataListener;
import com.digi.wva.async.VehicleDataResponse;
import com.digi.wva.async.WvaCallback;

import org.joda.time.DateTime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WVA {
    private static final Map<String, WVA> adapters = new HashMap<>();
    /** The VIN the stand-in adapter reports for its engine ECU. */
    public static String vin = "";

    private final Map<String, VehicleDataListener> listeners = new HashMap<>();
    private FaultCodeListener faultCodeListener;
    private EventChannelStateListener eventChannelListener;

    public WVA(String hostname) {
        adapters.put(hostname, this);
    }

    public static WVA getAdapter(String hostname) {
        return adapters.get(hostname);
    }

    /** The adapter reports one reading of a subscribed endpoint, e.g. "VehicleSpeed". */
    public void sendVehicleData(String endpoint, double value) {
        VehicleDataListener listener = listeners.get(endpoint);
        if (listener != null) {
            listener.onEvent(new VehicleDataEvent(EventFactory.Type.SUBSCRIPTION, new VehicleDataResponse(value, DateTime.now())));
        }
    }

    public void connectEventChannel(int port, EventChannelStateListener listener) {
        eventChannelListener = listener;
    }

    public void disconnectEventChannel() {
        eventChannelListener = null;
    }

    public void setTime(DateTime time, WvaCallback<DateTime> callback) {
        callback.onResponse(null, time);
    }

    public void subscribeToVehicleData(String endpoint, int intervalSeconds, WvaCallback<Void> callback) {
        callback.onResponse(null, null);
    }

    public void setVehicleDataListener(String endpoint, VehicleDataListener listener) {
        listeners.put(endpoint, listener);
    }

    public void removeAllVehicleDataListeners() {
        listeners.clear();
    }

    public void fetchEcus(WvaCallback<Set<String>> callback) {
        callback.onResponse(null, Collections.singleton("engine"));
    }

    public void fetchFaultCodeEcuNames(FaultCodeCommon.Bus bus, WvaCallback<Set<String>> callback) {
        callback.onResponse(null, Collections.<String>emptySet());
    }

    public void fetchEcuElementValue(String ecu, String element, WvaCallback<String> callback) {
        callback.onResponse(null, vin);
    }

    public void createFaultCodeAlarm(FaultCodeCommon.Bus bus, FaultCodeCommon.FaultCodeType type, String ecu, int seconds, WvaCallback<Void> callback) throws org.json.JSONException {
        callback.onResponse(null, null);
    }

    public void setFaultCodeListener(FaultCodeListener listener) {
        faultCodeListener = listener;
    }

    public void removeAllFaultCodeListeners() {
        faultCodeListener = null;
    }
}
