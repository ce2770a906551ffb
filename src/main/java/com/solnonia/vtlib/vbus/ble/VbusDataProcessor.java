/*
 * Turns incoming VbusData records into checked ones and publishes them. Each record is first
 * enriched: a VIN that fails the validity check becomes empty, and the odometer or engine hours
 * are computed when the vehicle is set to GPS odometer or manual engine hours. It is then checked
 * against the fields that the device preferences mark as required, and a complete record goes to
 * either the cached or the live observer. The processor keeps the record being filled and a copy
 * of the last published one, and new empty records carry the VIN and engine-hours time over from
 * that copy. The required-field flags are recomputed at construction and whenever their shared
 * preference changes. The first valid record posts a one-time data-received event.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataFlaggedEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.StringUtils;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;
import com.solnonia.vtlib.vbus.connection.VehicleDataField;
import com.solnonia.vtlib.vbus.utils.DistanceTracker;

import io.reactivex.Observer;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Processes incoming VbusData and passes it to the next subscriber.
 */
public abstract class VbusDataProcessor implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionLifecycle {
    /**
     * Milliseconds in one hour, used to turn durations into hours; for example 5,400,000 ms /
     * 3.6E06 = 1.5 h.
     */
    private static final double HOUR_MILLIS = 3.6E06;

    private final Context context;
    private final VtDevicePreferences devicePreferences;
    private final IUserSession userSession;
    private final Handler workerHandler;
    private final VbusVehicle vehicle;
    private final String managerName;
    private final Observer<VbusData> cachedDataObserver;
    private final Observer<VbusData> dataObserver;
    private final ConnectionMessageListener errorHandler;
    private final UserSessionManager appState;
    private final DistanceTracker distanceTracker;
    private final SharedPreferences sharedPreferences;
    /**
     * The record currently being filled; it is replaced by a fresh one after each successful
     * publish.
     */
    private VbusData currentData;
    /**
     * The last published record. It starts as a copy of the initial empty record, so it is never
     * null.
     */
    private VbusData previousData;
    /**
     * Set once the data-received event has been posted, so the event fires only for the first
     * valid record of this instance.
     */
    private boolean connectionReported;
    /**
     * Required-field flags read by isDataValid and kept in sync with preferences by
     * updateRequiredVars.
     */
    private boolean requiresOdometer;
    private boolean requiresVin;
    private boolean requiresSpeed;
    private boolean requiresRpm;
    private boolean requiresEngineHours;

    protected final Context getContext() {
        return this.context;
    }

    protected final VtDevicePreferences getDevicePreferences() {
        return this.devicePreferences;
    }

    protected final IUserSession getUserSession() {
        return this.userSession;
    }

    protected final Handler getWorkerHandler() {
        return this.workerHandler;
    }

    protected final VbusVehicle getVehicle() {
        return this.vehicle;
    }

    protected final String getManagerName() {
        return this.managerName;
    }

    protected final ConnectionMessageListener getErrorHandler() {
        return this.errorHandler;
    }

    protected final void setCurrentData(VbusData currentData) {
        this.currentData = currentData;
    }

    protected final VbusData getCurrentData() {
        return this.currentData;
    }

    protected final VbusData getPreviousData() {
        return this.previousData;
    }

    private final Observer<? super VbusData> getCachedDataObserver() {
        return this.cachedDataObserver;
    }

    public final Observer<? super VbusData> getDataObserver() {
        return this.dataObserver;
    }

    protected Set<VehicleDataField> getRequiredVars() {
        return devicePreferences.getVbusRequiredVars();
    }

    @Override
    public void stop() {
        // Removes the listener the constructor registered; after this the required-field flags no
        // longer follow preference changes.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Only the required-vars key triggers a recompute. Objects.equals also copes with a null
        // key.
        if (Objects.equals(key, context.getString(R.string.preference_required_vars_key))) {
            updateRequiredVars();
        }
    }

    /**
     * The new record keeps the last known VIN and engine-hours time, so a VIN that is reported
     * only once still counts toward validity later.
     */
    protected VbusData createEmptyData() {
        VbusData data = new VbusData();
        data.setManagerName(managerName);
        data.setVin(previousData.getVin());
        data.setEngineHoursTime(previousData.getEngineHoursTime());
        return data;
    }

    private final void updateRequiredVars() {
        Set<VehicleDataField> requiredVars = getRequiredVars();
        this.requiresOdometer = VehicleDataField.Companion.hasOdometer(requiredVars);
        this.requiresVin = VehicleDataField.Companion.hasVin(requiredVars);
        this.requiresSpeed = VehicleDataField.Companion.hasVehicleSpeed(requiredVars);
        this.requiresRpm = VehicleDataField.Companion.hasRpm(requiredVars);
        this.requiresEngineHours = VehicleDataField.Companion.hasEngineHours(requiredVars);
    }

    private final boolean isDataValid(VbusData data) {
        // A record is invalid as soon as any required field is missing: an empty VIN, or a null
        // speed, rpm, odometer or engine hours. For example, if speed is required and null, the
        // result is false whatever the other fields hold.
        boolean valid = ((this.requiresVin && TextUtils.isEmpty(data.getVin())) || (this.requiresSpeed && data.getSpeed() == null) || (this.requiresRpm && data.getRpm() == null) || (this.requiresOdometer && data.getOdometer() == null) || (this.requiresEngineHours && data.getEngineHours() == null)) ? false : true;
        if (EventBus.getDefault().hasSubscriberForEvent(VbusDataFlaggedEvent.class)) {
            EventBus.getDefault().post(new VbusDataFlaggedEvent(data, valid));
        }
        return valid;
    }

    /*
     * Enriches and validates the given vbus data. Valid data is forwarded to the cached or the
     * live observer and a fresh data object is returned in its place.
     */
    public final VbusData processVbusData(VbusData data, boolean updatedEngineHoursOnly) {
        // Enrichment runs before validation so that computed odometer and engine hours count as
        // present.
        enrichData(data);
        if (isDataValid(data)) {
            if (!connectionReported) {
                EventBus.getDefault().post(new ConnectionStatusEvent(ConnectionStatus.DATA_RECEIVED));
                connectionReported = true;
            }
            // When the odometer differs from the last published value, the tracker moves its
            // reference position to the current GPS status, so the next distanceFromLast is
            // measured from here.
            if (!Objects.equals(data.getOdometer(), previousData.getOdometer())) {
                distanceTracker.updateLastPosition(appState.getGpsStatus());
            }
            // previousData is updated before dispatch, so the next odometer comparison and
            // createEmptyData use this record.
            previousData = data.copy();
            // The flag chooses the cached observer; every other path goes to the live one.
            if (updatedEngineHoursOnly) {
                getCachedDataObserver().onNext(data);
            } else {
                getDataObserver().onNext(data);
            }
            data = createEmptyData();
        }
        // Invalid data comes back unchanged so the caller keeps filling the same object; valid
        // data comes back as a fresh empty record.
        return data;
    }

    public final VbusData processVbusData(VbusData data) {
        return processVbusData(data, false);
    }

    protected final void enrichData(VbusData data) {
        if (!StringUtils.INSTANCE.isValid(data.getVin())) {
            data.setVin("");
        }
        // With the GPS odometer setting, a computed value always replaces any reported odometer.
        if (vehicle.getUseGpsOdometer()) {
            data.setOdometer(Double.valueOf(calculateOdometer()));
            data.setOdometerTime(DateTime.now());
        }
        if (vehicle.getUseManualEngineHours()) {
            DateTime now = DateTime.now();
            data.setEngineHours(Double.valueOf(calculateEngineHours(now)));
            data.setEngineHoursTime(now);
        }
    }

    /**
     * The result is the last published odometer plus the GPS distance since the tracker's last
     * position. With no previous odometer it falls back to the asset status total and stores that
     * in previousData, so later calls skip the lookup. Without an asset status it starts from 0
     * and stores nothing. For example, previous 1200.0 km plus 0.4 km gives 1200.4.
     */
    private final double calculateOdometer() {
        Double previousOdometerKm = previousData.getOdometer();
        double distanceFromLast = distanceTracker.distanceFromLast(appState.getGpsStatus());
        if (previousOdometerKm == null) {
            AssetStatus status = appState.getAssetStatus(Long.valueOf(vehicle.getVehicleId()));
            if (status == null) {
                previousOdometerKm = 0.0;
            } else {
                previousOdometerKm = status.getTotalOdometerKm();
                previousData.setOdometer(previousOdometerKm);
            }
        }
        return previousOdometerKm + distanceFromLast;
    }

    /**
     * The base value is the asset status total engine hours converted from milliseconds, with 0
     * replaced by 0.01. Hours elapsed since the status event time are added only while power is
     * on. For example, 36,000,000 ms gives 10.0 h, and an event 30 minutes ago with power on gives
     * 10.5. With no status, an update is requested and the start equals the instant, so elapsed
     * time is 0 and 0.01 is returned.
     */
    private final double calculateEngineHours(DateTime instant) {
        AssetStatus status = appState.getAssetStatus(Long.valueOf(vehicle.getVehicleId()));
        Double prevEngineHours = 0.01;
        DateTime startTime;
        if (status == null) {
            appState.requestAssetStatusUpdate(null);
            startTime = instant;
        } else {
            startTime = status.getEventTime();
            prevEngineHours = (double) status.getTotalEngineHours().getMillis() / HOUR_MILLIS;
            if (Objects.equals(prevEngineHours, 0.0)) {
                prevEngineHours = 0.01;
            }
        }
        double elapsedRunTime = (double) new Duration(startTime, instant).getMillis() / HOUR_MILLIS;
        if (appState.getPowerOn()) {
            return prevEngineHours + elapsedRunTime;
        }
        return prevEngineHours;
    }

    /**
     * Same as the one-argument processVbusData: it always publishes to the live observer.
     */
    public final VbusData processData(VbusData vbusData) {
        return processVbusData(vbusData, false);
    }

    public VbusDataProcessor(Context appContext, VtDevicePreferences devicePrefs, IUserSession userSession, Handler workerHandler, VbusVehicle vbusVehicle, String managerName, Observer<VbusData> vbusCacheDataObserver, Observer<VbusData> vbusDataObserver, ConnectionMessageListener errorHandler) {
        super();
        this.context = appContext;
        this.devicePreferences = devicePrefs;
        this.userSession = userSession;
        this.workerHandler = workerHandler;
        this.vehicle = vbusVehicle;
        this.managerName = managerName;
        this.cachedDataObserver = vbusCacheDataObserver;
        this.dataObserver = vbusDataObserver;
        this.errorHandler = errorHandler;
        this.appState = VtApplication.Companion.appState(this.context);
        this.distanceTracker = new DistanceTracker();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is registered during construction, so preference changes are followed from
        // the start until stop.
        preferences.registerOnSharedPreferenceChangeListener(this);
        this.sharedPreferences = preferences;
        VbusData tempData = new VbusData();
        tempData.setManagerName(managerName);
        this.currentData = tempData;
        // previousData starts as a copy so that createEmptyData and calculateOdometer never see
        // null before the first publish.
        this.previousData = currentData.copy();

        // Flags are set from the current preferences before any data is processed.
        this.updateRequiredVars();
    }
}
