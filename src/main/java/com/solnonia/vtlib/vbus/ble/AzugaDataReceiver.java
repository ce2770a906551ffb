/*
 * Feeds vehicle data that the Azuga ELD app broadcasts into the shared VbusDataProcessor pipeline.
 * start registers a receiver for the ignition and vehicle-data actions, then asks for the
 * connection status; stop clears the worker queue and unregisters. Each broadcast is reposted to
 * the worker handler, where its extras are copied field by field into the processor's current
 * data. Only vehicle-data broadcasts then run processVbusData and store its result as the current
 * data, so fields set by ignition broadcasts wait in the current data until a vehicle-data
 * broadcast is processed.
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

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Azuga data receiver. Location is taken from third party app.
 */
public final class AzugaDataReceiver extends VbusDataProcessor {

    /**
     * Tag for the debug logs that list each broadcast's extra keys.
     */
    private final String logTag = AzugaDataReceiver.class.getSimpleName();
    /**
     * Created once in the constructor, so start and stop register and unregister the same
     * instance.
     */
    private final BroadcastReceiver vbusReceiver;

    /**
     * Instantiates a new Azuga data receiver.
     */
    public AzugaDataReceiver(@NotNull Context appContext,
                      @NotNull VtDevicePreferences devicePreferences,
                      @NotNull IUserSession userSession,
                      @NotNull final Handler workerHandler,
                      @NotNull VbusVehicle selectedVehicle,
                      @NotNull String managerName,
                      @NotNull io.reactivex.Observer<VbusData> vbusCachedDataObserver,
                      @NotNull io.reactivex.Observer<VbusData> vbusDataObserver,
                      @NotNull ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, 
                managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);

        // Broadcasts from the Azuga app are handled on the worker thread
        vbusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NotNull final Context context, @NotNull final Intent intent) {
                // onReceive runs on the main thread; posting the work keeps every read and write
                // of the current data on the worker thread, in order with other posted work.
                workerHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        String action = intent.getAction();
                        
                        if (action != null) {
                            // The switch picks a case by the action's hash, and the equals check
                            // in each case confirms the exact string, so another action with the
                            // same hash falls through to break; unknown actions are ignored.
                            switch (action.hashCode()) {
                                case -1527918885:
                                    if (action.equals("com.azuga.eld.action.VEHICLE_DATA_UPDATED")) {
                                        onVehicleDataUpdated(AzugaDataReceiver.this, intent.getExtras());
                                        // Extras are applied first so that processVbusData sees
                                        // this broadcast's values; its result then becomes the new
                                        // current data.
                                        AzugaDataReceiver.this.setCurrentData(AzugaDataReceiver.this.processVbusData(AzugaDataReceiver.this.getCurrentData(), false));
                                    }
                                    break;
                                case -1331716917:
                                    if (action.equals("com.azuga.eld.action.IGNITION_UPDATED")) {
                                        // No processing step here; the ignition fields stay in the
                                        // current data until the next vehicle-data broadcast is
                                        // processed.
                                        onIgnitionUpdated(AzugaDataReceiver.this, intent.getExtras());                                        
                                    }
                                    break;
                            }
                        }
                    }
                });                
            }
        };
    }

    /**
     * Static forwarders called from the worker runnable; each hands the bundle to the receiver's
     * private apply method.
     */
    public static final void onIgnitionUpdated(AzugaDataReceiver receiver, Bundle bundle) {
        receiver.applyIgnitionExtras(bundle);
    }

    public static final void onVehicleDataUpdated(AzugaDataReceiver receiver, Bundle bundle) {
        receiver.applyVehicleData(bundle);
    }

    /**
     * Registers for Azuga broadcasts and requests the current connection status.
     */
    @Override
    public void start() {
        // The filter covers both actions handled in onReceive.
        IntentFilter filter = new IntentFilter("com.azuga.eld.action.IGNITION_UPDATED");
        filter.addAction("com.azuga.eld.action.VEHICLE_DATA_UPDATED");
        AppUtils.Companion.registerExportedReceiver(getContext(), vbusReceiver, filter);

        // Sent only after registration, so any broadcast answering this request is not missed.
        getContext().sendBroadcast(new Intent("com.azuga.eld.action.CONNECTION_STATUS"));
    }

    /**
     * Drops pending work and unregisters the broadcast receiver.
     */
    @Override
    public void stop() {
        // A null token removes every pending callback and message on the worker handler, including
        // broadcasts not yet applied, so none of them touch the data after stop.
        getWorkerHandler().removeCallbacksAndMessages(null);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on stop without start or a second stop; that case is logged to Crashlytics
        // instead of thrown.
        try {
            getContext().unregisterReceiver(vbusReceiver);
        } catch (IllegalArgumentException e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    private final void applyIgnitionExtras(Bundle bundle) {

        // A broadcast without extras changes nothing.
        if (bundle == null) {
            return;
        }

        // Only the keys are logged, not their values.
        Log.d(logTag, "\nAzuga ignition status received. extras: " + CollectionsKt.joinToString(bundle.keySet(), "\n", "", "", -1, "...", null) + "\n");

        // Each field changes only when its key is present, so a partial bundle leaves the earlier
        // values of the other fields in place.
        if (bundle.containsKey("isIgnitionOn")) {
            getCurrentData().setIgnitionOn(Boolean.valueOf(bundle.getBoolean("isIgnitionOn")));
        }

        if (bundle.containsKey("vin")) {
            getCurrentData().setVin(bundle.getString("vin"));
        }

        if (bundle.containsKey("firmwareVersion")) {
            getCurrentData().setFirmwareVersion(bundle.getString("firmwareVersion"));
        }

        if (bundle.containsKey("deviceSerialNumber")) {
            getCurrentData().setDeviceSerialNumber(bundle.getString("deviceSerialNumber"));
        }
    }

    private final void applyVehicleData(Bundle bundle) {

        if (bundle == null) {
            return;
        }

        Log.d(logTag, "\n\nAzuga event received. extras: " + CollectionsKt.joinToString(bundle.keySet(), "\n", "", "", -1, "...", null) + "\n");

        // The data timestamp is set on every bundle: the extra is read as epoch milliseconds (0
        // gives the epoch), and without it the time of handling on the worker thread is used.
        getCurrentData().setTimestamp(bundle.containsKey("timestamp") ?
                new DateTime(bundle.getLong("timestamp")) : DateTime.now());

        // Each reading and its timestamp change together; a reading without its own timestamp key
        // is stamped now, while a timestamp key that arrives without its reading is ignored.
        if (bundle.containsKey("vehicleSpeed")) {
            getCurrentData().setVehicleSpeed(Double.valueOf(bundle.getDouble("vehicleSpeed")));
            getCurrentData().setVehicleSpeedTimestamp(bundle.containsKey("vehicleSpeedTimestamp") ?
                    new DateTime(bundle.getLong("vehicleSpeedTimestamp")) : DateTime.now());
        }

        if (bundle.containsKey("engineRpm")) {
            getCurrentData().setEngineRpm(Double.valueOf(bundle.getDouble("engineRpm")));
            getCurrentData().setEngineRpmTimestamp(bundle.containsKey("engineRpmTimestamp") ?
                    new DateTime(bundle.getLong("engineRpmTimestamp")) : DateTime.now());
        }

        if (bundle.containsKey("engineHours")) {
            getCurrentData().setEngineHours(Double.valueOf(bundle.getDouble("engineHours")));
            getCurrentData().setEngineHoursTimestamp(bundle.containsKey("engineHoursTimestamp") ?
                    new DateTime(bundle.getLong("engineHoursTimestamp")) : DateTime.now());
        }

        if (bundle.containsKey("odometer")) {
            getCurrentData().setOdometer(Double.valueOf(bundle.getDouble("odometer")));
            getCurrentData().setOdometerTimestamp(bundle.containsKey("odometerTimestamp") ?
                    new DateTime(bundle.getLong("odometerTimestamp")) : DateTime.now());
        }

        if (bundle.containsKey("gpsFixAccuracy")) {
            // The cast truncates toward zero, so 4.9 becomes 4.
            getCurrentData().setGpsFixAccuracy(Integer.valueOf((int) bundle.getDouble("gpsFixAccuracy")));
        }

        if (bundle.containsKey("latitude")) {
            getCurrentData().setLatitude(Double.valueOf(bundle.getDouble("latitude")));
        }

        if (bundle.containsKey("longitude")) {
            getCurrentData().setLongitude(Double.valueOf(bundle.getDouble("longitude")));
        }

        if (bundle.containsKey("heading")) {
            // Same truncation: 359.9 degrees becomes 359.
            getCurrentData().setHeading((int) bundle.getDouble("heading"));
        }

        // One GPS timestamp covers both coordinates and is set when either arrives, even if the
        // other one keeps an older value.
        if (bundle.containsKey("latitude") || bundle.containsKey("longitude")) {
            getCurrentData().setGpsTimestamp(bundle.containsKey("gpsTimestamp") ?
                    new DateTime(bundle.getLong("gpsTimestamp")) : DateTime.now());
        }

        if (bundle.containsKey("satellite")) {
            // Read with getInt, unlike the other numeric readings, which are read as doubles.
            getCurrentData().setSatelliteCount(Integer.valueOf(bundle.getInt("satellite")));
        }
    }
}
