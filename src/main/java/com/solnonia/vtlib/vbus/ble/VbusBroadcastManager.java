/*
 * Turns vehicle-data broadcasts into updates of the shared current VbusData kept by the
 * VbusDataProcessor base class. start registers a receiver for one action and stop unregisters it.
 * Each broadcast is handed to the worker Handler, so extras are parsed and processed on that
 * thread, not the main thread. There, processExtras copies the known keys into the current data,
 * and processVbusData then computes the data that replaces it. Calls are expected in the order
 * start, then stop.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;
import kotlin.jvm.internal.Intrinsics;
import org.joda.time.DateTime;

public final class VbusBroadcastManager extends VbusDataProcessor {
    public static final Constants Companion = new Constants();
    private final String tag = VbusBroadcastManager.class.getSimpleName();
    /**
     * Created once in the constructor, so start and stop register and unregister the same
     * instance.
     */
    private final BroadcastReceiver vehicleDataReceiver;

    public static final class Constants {
    }

    public VbusBroadcastManager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver, ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(devicePreferences, "devicePreferences");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        Intrinsics.checkParameterIsNotNull(managerName, "managerName");
        Intrinsics.checkParameterIsNotNull(vbusCachedDataObserver, "vbusCachedDataObserver");
        Intrinsics.checkParameterIsNotNull(vbusDataObserver, "vbusDataObserver");
        Intrinsics.checkParameterIsNotNull(errorHandler, "errorHandler");
        // onReceive only posts work, so the receiver returns quickly. Reading and writing the
        // current data stays on the worker thread, which keeps each update in order with the
        // others.
        this.vehicleDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(intent, "intent");
                // Handle the broadcast on the worker thread
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The action is checked again here, so a broadcast with any other action
                        // changes nothing.
                        String action = intent.getAction();
                        if ("com.solnonia.eld.action.VEHICLE_DATA_UPDATED".equals(action)) {
                            processExtras(intent.getExtras());
                            // This runs even when the intent has no extras. In that case
                            // processVbusData still sees the unchanged current data, and its
                            // result becomes the new current data.
                            VbusBroadcastManager.this.setCurrentData(VbusBroadcastManager.this.processVbusData(VbusBroadcastManager.this.getCurrentData(), false));
                        }
                    }
                });
            }
        };
    }

    @Override
    public void start() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnonia.eld.action.VEHICLE_DATA_UPDATED");
        // The receiver is registered as exported, so broadcasts from other apps with this action
        // reach it too.
        AppUtils.Companion.registerExportedReceiver(getContext(), this.vehicleDataReceiver, intentFilter);
    }

    @Override
    public void stop() {
        // Passing null removes every pending runnable and message on the worker Handler.
        // Broadcasts received but not yet processed are dropped, as is anything else queued on
        // that Handler.
        getWorkerHandler().removeCallbacksAndMessages(null);

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when stop is called twice or without start. That case is
            // only logged.
            getContext().unregisterReceiver(this.vehicleDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(this.tag, "Failed to unregister receiver", (Throwable)e);
        }

    }

    /**
     * Writes every recognized key into the current data in place. A field whose key is missing
     * keeps its previous value.
     */
    private final void processExtras(Bundle extras) {
        if (extras != null) {
            // The debug log lists only the key names, one per line, not their values.
            Log.d(tag, "\n\nTrackit event received. extras: " + kotlin.collections.CollectionsKt.joinToString((Iterable) extras.keySet(), (CharSequence) "\n", "", "", -1, "...", null) + "\n");

            if (extras.containsKey("vin")) {
                getCurrentData().setVin(extras.getString("vin"));
            }

            DateTime dateTime;
            // Timestamp extras are read as epoch milliseconds. When a key is missing, the current
            // time is used. The record's main timestamp is set for every non-null extras bundle,
            // even one with no recognized keys.
            if (extras.containsKey("timestamp")) {
                dateTime = new DateTime(extras.getLong("timestamp"));
            } else {
                dateTime = DateTime.now();
            }

            VbusData currentData = getCurrentData();
            currentData.setTimestamp(dateTime);
            // Each measurement's own timestamp is updated only when that measurement is present.
            // It comes from its companion key, such as "vehicleSpeedTimestamp", or else from the
            // current time. The dateTime variable is reused for each measurement.
            if (extras.containsKey("vehicleSpeed")) {
                getCurrentData().setSpeed(extras.getDouble("vehicleSpeed"));
                if (extras.containsKey("vehicleSpeedTimestamp")) {
                    dateTime = new DateTime(extras.getLong("vehicleSpeedTimestamp"));
                } else {
                    dateTime = DateTime.now();
                }

                currentData = getCurrentData();
                currentData.setSpeedTimestamp(dateTime);
            }

            if (extras.containsKey("engineRpm")) {
                getCurrentData().setEngineRpm(extras.getDouble("engineRpm"));
                if (extras.containsKey("engineRpmTimestamp")) {
                    dateTime = new DateTime(extras.getLong("engineRpmTimestamp"));
                } else {
                    dateTime = DateTime.now();
                }

                currentData = getCurrentData();
                currentData.setEngineRpmTimestamp(dateTime);
            }

            if (extras.containsKey("engineHours")) {
                getCurrentData().setEngineHours(extras.getDouble("engineHours"));
                if (extras.containsKey("engineHoursTimestamp")) {
                    dateTime = new DateTime(extras.getLong("engineHoursTimestamp"));
                } else {
                    dateTime = DateTime.now();
                }

                currentData = getCurrentData();
                currentData.setEngineHoursTimestamp(dateTime);
            }

            if (extras.containsKey("odometer")) {
                getCurrentData().setOdometer(extras.getDouble("odometer"));
                if (extras.containsKey("odometerTimestamp")) {
                    dateTime = new DateTime(extras.getLong("odometerTimestamp"));
                } else {
                    dateTime = DateTime.now();
                }

                currentData = getCurrentData();
                currentData.setOdometerTimestamp(dateTime);
            }

            // The double value is cast to int, which truncates toward zero. For example, 12.9
            // becomes 12 and -3.7 becomes -3. Heading is treated the same way below.
            if (extras.containsKey("gpsFixAccuracy")) {
                getCurrentData().setGpsAccuracy(Integer.valueOf((int) extras.getDouble("gpsFixAccuracy")));
            }

            if (extras.containsKey("latitude")) {
                getCurrentData().setLatitude(extras.getDouble("latitude"));
            }

            if (extras.containsKey("longitude")) {
                getCurrentData().setLongitude(extras.getDouble("longitude"));
            }

            if (extras.containsKey("heading")) {
                getCurrentData().setHeading((int) extras.getDouble("heading"));
            }

            // The check uses the stored coordinates, not the extras. A coordinate kept from an
            // earlier broadcast makes the GPS timestamp update again, to the current time when
            // "gpsTimestamp" is missing.
            if (getCurrentData().getLatitude() != null || getCurrentData().getLongitude() != null) {
                currentData = getCurrentData();
                if (extras.containsKey("gpsTimestamp")) {
                    dateTime = new DateTime(extras.getLong("gpsTimestamp"));
                } else {
                    dateTime = DateTime.now();
                }

                currentData.setGpsTimestamp(dateTime);
            }

            // The satellite count is read with getInt, while the other numeric values use
            // getDouble.
            if (extras.containsKey("satellite")) {
                getCurrentData().setSatelliteCount(Integer.valueOf(extras.getInt("satellite")));
            }

        }
    }

}
