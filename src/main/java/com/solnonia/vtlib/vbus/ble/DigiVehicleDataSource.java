/*
 * Connects to a networked Digi WVA device, subscribes to four vehicle data fields and folds each
 * fresh reading into the current VbusData inherited from VbusDataProcessor. start() opens the
 * event channel, sets the device clock, and registers a subscription and a listener for each
 * field. It then looks up an ECU to fetch the VIN and a CAN0 ECU to arm an active fault code
 * alarm. Realtime readings flow through handleReading, updateField, storeValue and then
 * processData; readings more than 16 seconds old go into a time-ordered queue instead. Every
 * change made here to the current data happens while holding dataLock, because none of the library
 * callbacks run on the UI thread. stop() removes the listeners and closes the event channel.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;

/**
 * Vehicle data source backed by a Digi device reached over the network.
 */
class DigiVehicleDataSource extends VbusDataProcessor {

    private static final String TAG = "n";

    /**
     * Client built from the host address string in the constructor; every request and listener in
     * this class goes through it.
     */
    private final com.digi.wva.WVA digiDevice;

    private static final Duration pollInterval = Duration.standardSeconds(3);

    /**
     * Monitor guarding the inherited current data, since the field, VIN and fault code callbacks
     * here are not run on the UI thread and may overlap.
     */
    private final Object dataLock = new Object();

    private final static List<String> vehicleFields;

    static {
        // Only these four fields are subscribed in start(), so they are the only keys storeValue
        // receives from this class, though its switch handles many more.
        List<String> l = new ArrayList<>();

        l.add("EngineSpeed");
        l.add("TotalDistance_HOS");
        l.add("TotalEngineHours");
        l.add("VehicleSpeed");
        vehicleFields = Collections.unmodifiableList(l);
    }

    // Readings older than the realtime window, ordered by their time
    private Queue<QueuedReading> readingQueue;

    /**
     * Orders entries by reading time, earliest first, so the head of readingQueue is always the
     * oldest reading.
     */
    private Comparator<QueuedReading> timeComparator = (lhs, rhs) -> {
        return DigiVehicleDataSource.compareByTime(lhs, rhs);
    };

    /**
     * Whichever name the fetched ECU set's iterator yields first; it is used only to request the
     * VIN.
     */
    private String ecuName;
    private String can0EcuName;
    /**
     * Null until the VIN fetch succeeds; it is cached so createEmptyData can copy it into each new
     * data object.
     */
    private String vin;

    private static int compareByTime(QueuedReading lhs, QueuedReading rhs) {
        return lhs.reading.getTime().compareTo(rhs.reading.getTime());
    }

    DigiVehicleDataSource(
            Context context,
            VtDevicePreferences preferences,
            IUserSession userSession,
            Handler primaryHandler,
            VbusVehicle vbusVehicle,
            String connectionAddress,
            InetAddress inetAddress,
            io.reactivex.Observer<VbusData> cachedDataEmitter,
            io.reactivex.Observer<VbusData> liveDataEmitter,
            ConnectionMessageListener messageListener) {

        super(context, preferences, userSession, primaryHandler, vbusVehicle, connectionAddress, cachedDataEmitter, liveDataEmitter, messageListener);

        // Starts at capacity 20 and grows as needed; the only bound is the size check in the field
        // listener.
        readingQueue = new PriorityBlockingQueue<>(20, timeComparator);
        // getHostAddress yields the textual IP, so the client is given an address rather than a
        // host name.
        digiDevice = new com.digi.wva.WVA(inetAddress.getHostAddress());
    }

    @Override
    public void start() {
        // When the device closes the channel, the listener asks the library to reconnect after
        // 15000 ms, passing along the value it received.
        digiDevice.connectEventChannel(5000, new com.digi.wva.async.EventChannelStateListener() {
            @Override
            public void onRemoteClose(com.digi.wva.WVA device, int i) {
                super.onRemoteClose(device, i);
                reconnectAfter(device, 15000L, i);
            }
        });


        // Pushes the local clock to the device; a failure is only logged. The 16-second age test
        // below compares device timestamps with the local clock, so this sync affects which path a
        // reading takes.
        digiDevice.setTime(DateTime.now(), new com.digi.wva.async.WvaCallback<DateTime>() {
            @Override
            public void onResponse(Throwable throwable, DateTime dateTime) {
                if (throwable != null) {
                    Log.e(TAG, "Error setting Digi Device time.", throwable);
                } else {
                    Log.d(TAG, "Successfully set device time to: " + dateTime.toString());
                }
            }

            @Override
            public boolean runsOnUiThread() {
                return false;
            }
        });

        for (final String vehicleField : vehicleFields) {
            // One subscription request per field; an error is logged with the field name and is
            // not retried.
            digiDevice.subscribeToVehicleData(vehicleField, 2, new com.digi.wva.async.WvaCallback<Void>() {
                @Override
                public void onResponse(Throwable error, Void v) {
                    if (error != null) {
                        Log.e(TAG, "Error subscribing to vehicle data field: " + vehicleField, error);
                    } else {
                        Log.d(TAG, "=================== Subscribed to " + vehicleField);
                    }
                }

                @Override
                public boolean runsOnUiThread() {
                    return false;
                }
            });

            digiDevice.setVehicleDataListener(vehicleField, new com.digi.wva.async.VehicleDataListener() {
                @Override
                public void onEvent(com.digi.wva.async.VehicleDataEvent response) {
                    com.digi.wva.async.VehicleDataResponse reading = response.getResponse();

                    // Only SUBSCRIPTION events are handled; events of any other type are ignored.
                    if (response.getType() == com.digi.wva.async.EventFactory.Type.SUBSCRIPTION) {
                        // A reading stamped 20 seconds ago gives time + 16 s, which is 4 seconds
                        // in the past, so it is queued. A reading stamped 10 seconds ago gives a
                        // time 6 seconds in the future, so it is handled as realtime.
                        if (reading.getTime().plusSeconds(16).isBeforeNow()) {
                            readingQueue.add(new QueuedReading(vehicleField, reading));
                            Log.d(TAG, "Will be Queued: " + vehicleField + ": " + reading.getValue() + " , Time: " + reading.getTime());

                            // After each add, a size above 38000 drops the head, which is the
                            // earliest-stamped reading, so the queue stays at most 38000 entries
                            // after each event.
                            if (readingQueue.size() > 38000) {
                                readingQueue.poll();
                            }
                        } else {
                            Log.d(TAG, "Realtime:" + vehicleField + ": " + reading.getValue() + " , Time: " + reading.getTime());
                            // Fresh readings update the current data immediately.
                            handleReading(vehicleField, reading);
                        }
                    }
                }

                @Override
                public boolean runsOnUiThread() {
                    return false;
                }
            });
        }

        // Needs at least one ECU; an empty set leaves ecuName and vin unset, with nothing logged.
        digiDevice.fetchEcus(new com.digi.wva.async.WvaCallback<Set<String>>() {
            @Override
            public void onResponse(Throwable error, Set<String> ecuNames) {
                if (error != null) {
                    Log.e(TAG, "Error fetching ECUs", error);
                } else if (ecuNames.size() > 0) {
                    ecuName = ecuNames.iterator().next();

                    requestVin(ecuName);
                }
            }

            @Override
            public boolean runsOnUiThread() {
                return false;
            }
        });

        // Scan for CAN0 ECUs
        digiDevice.fetchFaultCodeEcuNames(com.digi.wva.async.FaultCodeCommon.Bus.CAN0, new com.digi.wva.async.WvaCallback<Set<String>>() {
            @Override
            public void onResponse(Throwable error, Set<String> ecuNames) {
                if(error != null) {
                    Log.e(TAG, "Error fetching ECUs", error);
                } else if (ecuNames.size() > 0) {
                    // Fault code alarms are set up only once a CAN0 ECU has been found; with none
                    // found, setUpFaultCodeAlarm() is never called.
                    can0EcuName = ecuNames.iterator().next();

                    setUpFaultCodeAlarm();
                }
            }

            @Override
            public boolean runsOnUiThread() {
                return false;
            }
        });
    }

    @Override
    public void stop() {
        digiDevice.removeAllVehicleDataListeners();
        digiDevice.removeAllFaultCodeListeners();
        digiDevice.disconnectEventChannel();
    }

    /**
     * Maps a field key to its VbusData setter. EngineSpeed, TotalDistance_HOS, TotalEngineHours
     * and VehicleSpeed also get a local-time timestamp. The lock is reentrant, so the call from
     * updateField, which already holds dataLock, does not block.
     */
    private void storeValue(VbusData data, String key, Double value) {

        synchronized (dataLock) {

            switch (key) {
                case "BatteryPotential":
                    data.setBatteryVoltage(value);
                    break;
                case "EngineCoolantTemp":
                    data.setEngineCoolantTemp(value);
                    break;
                case "EngineOilPressure":
                    data.setEngineOilPressure(value);
                    break;
                case "EngineSpeed":
                    data.setEngineSpeedRpm(value);
                    data.setRpmTimestamp(DateTime.now());
                    break;
                case "FuelEconomy":
                    data.setFuelEconomy(value);
                    break;
                case "FuelLevel":
                    // Keeps only the integer part, so 42.7 is stored as 42.0.
                    data.setFuelLevel((double) value.intValue());
                    break;
                case "FuelRate":
                    data.setFuelRate(value);
                    break;
                case "HiResTotalDistance":
                    // Divides the raw value by 1000, so 12345 is stored as 12.345.
                    data.setHighResOdometer(value / 1000);
                    break;
                case "IgnitionSwitchStatus":
                    // Any nonzero value counts as on, so 0.5 gives TRUE.
                    data.setIgnition(value == 0 ? Boolean.FALSE : Boolean.TRUE);
                    break;
                case "ParkingBrake":
                    data.setParkingBrake(Integer.valueOf(value.intValue()));
                    break;
                case "PTOStatus":
                    data.setPtoStatus(value == 0 ? Boolean.FALSE : Boolean.TRUE);
                    break;
                case "SeatBelt":
                    // Only exactly 1 gives TRUE; 2 or 0.5 gives FALSE, unlike the nonzero rule
                    // used for ignition and PTO.
                    data.setSeatBelt(Boolean.valueOf(value == 1));
                    break;
                case "Throttle":
                    data.setThrottle(value);
                    break;
                case "TotalDistance_HOS":
                    data.setOdometer(value);
                    data.setOdometerTimestamp(DateTime.now());
                    break;
                case "TotalFuelUsed":
                    data.setFuelTotalUsed(value);
                    break;
                case "TotalEngineHours":
                    data.setEngineTotalHours(value);
                    data.setEngineHoursTimestamp(DateTime.now());
                    break;
                case "TransCurrentGear":
                    data.setTransCurrentGear(Integer.valueOf(value.intValue()));
                    break;
                case "TripDistance":
                    data.setTripOdometer(value);
                    break;
                case "VehicleSpeed":
                    data.setVehicleSpeed(value);
                    data.setSpeedTimestamp(DateTime.now());
                    break;
                default:
                    // Unknown keys leave the data untouched and are logged only at verbose level.
                    Log.v(TAG, "unknown fieldKey: " + key + " fieldVal: " + value);
                    break;
            }
        }
    }

    private void requestVin(String ecuName) {
        digiDevice.fetchEcuElementValue(ecuName, "VIN", new com.digi.wva.async.WvaCallback<String>() {
            @Override
            public void onResponse(Throwable error, String vinNumber) {
                if (error != null) {
                    Log.e(TAG, "Error fetching VIN", error);
                } else {
                    // The field is set before the lock is taken, so createEmptyData can pick up
                    // the VIN for data objects created afterwards.
                    vin = vinNumber;
                    Log.d(TAG, "Retrieved VIN-->" + vin + "<--");

                    synchronized (dataLock) {
                        getCurrentData().setVin(vin);
                    }
                }
            }

            @Override
            public boolean runsOnUiThread() {
                return false;
            }
        });
    }

    /**
     * Arms an ACTIVE fault code alarm on the CAN0 ECU with the given argument of 10. A
     * JSONException raised while building the request is logged with an empty message. The
     * listener below is registered whether or not the alarm request succeeded.
     */
    private void setUpFaultCodeAlarm()  {
        try {
            //SET UP ALARM
            digiDevice.createFaultCodeAlarm(com.digi.wva.async.FaultCodeCommon.Bus.CAN0,
                    com.digi.wva.async.FaultCodeCommon.FaultCodeType.ACTIVE,
                    can0EcuName,
                    10,
                    new com.digi.wva.async.WvaCallback<Void>() {
                        @Override
                        public void onResponse(Throwable throwable, Void aVoid) {
                            if (throwable != null) {
                                Log.e(TAG, "Error setting up fault code alarm", throwable);
                            }
                        }
                    });
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        digiDevice.setFaultCodeListener(new com.digi.wva.async.FaultCodeListener() {
            @Override
            public void onEvent(com.digi.wva.async.FaultCodeEvent alarmEvent) {
                synchronized (dataLock) {
                    // Each event overwrites the previous fault code and stamps it with the local
                    // time, not a device time.
                    Log.d(TAG, "Fault Code -->" + alarmEvent.getResponse().getValue() + "<--");
                    getCurrentData().setFaultCode(alarmEvent.getResponse().getValue());
                    getCurrentData().setFaultCodeTime(DateTime.now());
                }
            }
        });
    }

    /**
     * Readings with a null value are dropped without logging, so the current data keeps its
     * previous value.
     */
    private void handleReading(String fieldKey, com.digi.wva.async.VehicleDataResponse reading) {
        Double value = reading.getValue();
        if (value != null) {
            updateField(fieldKey, value);
        }
    }

    private void updateField(String fieldKey, Double value) {
        synchronized (dataLock) {
            storeValue(getCurrentData(), fieldKey, value);

            // Storing the value and replacing the data with processData's result happen under one
            // lock, so no other callback can change the data between the two steps.
            setCurrentData(processData(getCurrentData()));
        }
    }

    @Override
    protected VbusData createEmptyData() {
        // Copies the cached VIN into each new data object; it stays null if the VIN fetch has not
        // yet succeeded.
        VbusData d = super.createEmptyData();

        d.setVin(vin);

        return d;
    }

    /**
     * Pairs a field name with its library reading; the queue compares entries by the reading's
     * time only, so two entries with equal times have no defined order.
     */
    private static class QueuedReading {
        final String fieldName;
        final com.digi.wva.async.VehicleDataResponse reading;

        QueuedReading(String fieldName, com.digi.wva.async.VehicleDataResponse reading) {
            this.fieldName = fieldName;
            this.reading = reading;
        }
    }
}
