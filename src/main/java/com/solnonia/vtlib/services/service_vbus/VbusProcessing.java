/*
 * Lives from construction to dispose. The constructor builds two trend trackers, one from account
 * properties and one using the controller's debounce count, then subscribes and connects. After
 * that, each sample passes through handleVbusData and then recordAutomaticEvents.
 * recordAutomaticEvents is a small state machine over powerOn, lastDrivingLog and stoppedSince.
 * powerOn gates the Driving event, lastDrivingLog marks a drive in progress and paces the hourly
 * logs, and stoppedSince times a stop within a drive. This state lives only in the object, so a
 * new instance starts with the engine off and no drive.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.vbus.connection.VbusConnectionController;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Connects the vehicle bus connection and, while it runs, reports the device connected on the first
 * sample after each (re)connection, posts every sample as the sticky VbusDataEvent, stores it,
 * publishes it to integrations and syncs the stored data to the server. From the live samples it records the driver's automatic
 * events: engine power-up and shut-down from the RPM trend, Driving once the speed rises above 5 mph
 * with the engine on, an intermediate log every 60 minutes of driving, and On Duty once the vehicle
 * has stood still for the stationary timeout. (VbusCacheProcessing does the same for the account's
 * session when the account enables it.)
 */
public final class VbusProcessing {
    /**
     * One hour. Each intermediate log moves lastDrivingLog forward by exactly this amount, not to
     * the sample's time.
     */
    private static final Duration INTERMEDIATE_LOG_INTERVAL = Duration.standardMinutes(60L);
    private final AssetProvider assetDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EventFactory eventFactory;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final SyncHelper syncHelper;
    private final IUserSession userSession;
    private final VbusDataProvider vbusDataDbHelper;
    private final VbusConnectionController vbusManager;
    private final VbusVehicle selectedVehicle;
    private final Disposable vbusSubscription;
    private final VbusTrendTracker rpmTrend;
    private final VbusTrendTracker speedTrend;
    /**
     * Starts false, so the first rising RPM trend after construction always records a power-up.
     */
    private boolean powerOn;
    /** While driving, the time of the Driving event or of the last intermediate log; null otherwise. */
    private DateTime lastDrivingLog;
    /** While driving, the time the vehicle came to a stop; null while it moves. */
    private DateTime stoppedSince;

    public VbusProcessing(AssetProvider assetDbHelper, DeviceManagerConnectionStatusDbHelper connStatusDbHelper,
                          VtDevicePreferences devicePrefs, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory,
                          IntegrationPointsPublisher integrationPointsPublisher, SyncHelper syncHelper,
                          IUserSession userSession, VbusVehicle selectedVehicle, VbusDataProvider vbusDataDbHelper,
                          VbusConnectionController vbusManager) {
        this.assetDbHelper = assetDbHelper;
        this.devicePrefs = devicePrefs;
        this.eventFactory = eventFactory;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
        this.userSession = userSession;
        this.vbusDataDbHelper = vbusDataDbHelper;
        this.vbusManager = vbusManager;
        this.selectedVehicle = selectedVehicle;
        com.solnonia.vtlib.util.AccountPropertyReader accountProperties = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyReader();
        this.rpmTrend = new VbusTrendTracker(accountProperties.getRpmPowerThreshold(), accountProperties.getRpmDebounceCount());
        // The driving threshold is 5 mph scaled by getMilesToKm. Its debounce count comes from the
        // controller, not from the account properties used for RPM.
        this.speedTrend = new VbusTrendTracker(5.0 * UnitConstants.INSTANCE.getMilesToKm(), vbusManager.getSpeedDebounceCount());
        // Subscribed before connecting, so the first sample is not missed.
        this.vbusSubscription = vbusManager.getDataObservable().subscribe(this::handleVbusData, ErrorLogger::logException);
        // connect is called inside the constructor, so samples may reach handleVbusData as soon as
        // it runs.
        vbusManager.connect();
    }

    private void handleVbusData(VbusData data) {
        EventBus.getDefault().postSticky(new VbusDataEvent(data));
        // The sticky ConnectionStatusEvent tells whether a connection was already reported. If
        // none has been posted, or its status is anything but CONNECTED, this sample triggers
        // onDeviceConnected.
        ConnectionStatusEvent status = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
        if (status == null || status.getConnectionStatus() != ConnectionStatus.CONNECTED) {
            vbusManager.onDeviceConnected("Connected to " + selectedVehicle.getVbusDeviceInfo().getLabel());
        }
        // Stored as the signed-in user's, waiting to be sent, as the other records are.
        data.setUserId(userSession.getUserId());
        // Both userId and rest state are set before the insert so that the stored row carries
        // them.
        data.setRestState(RestState.DIRTY);
        vbusDataDbHelper.insert(data);
        // Runs after the insert, so the sample handed to the event factory already has its userId.
        recordAutomaticEvents(data);
        Double speed = data.getWheelBasedSpeed();
        // The moving flag is null when no speed was reported, true above zero, and false at zero
        // or below.
        integrationPointsPublisher.sendVbusDataUpdate(data, speed == null ? null : speed > 0.0);
        // A sync is requested for every sample; SyncHelper decides what is sent.
        syncHelper.startVbusDataSync(RequestType.INCREMENTAL_SYNC, userSession);
    }

    private void recordAutomaticEvents(VbusData data) {
        // A sample without its own timestamp is dated at processing time, and so is any event it
        // triggers.
        DateTime time = data.getTimestamp() != null ? data.getTimestamp() : DateTime.now();
        Double rpm = data.getEngineRpm();
        Double speed = data.getWheelBasedSpeed();
        // A sample without RPM leaves the RPM trend and powerOn untouched. Power-off also needs a
        // reported speed of exactly 0.0, so a falling RPM while rolling, or with no speed reading,
        // keeps powerOn true.
        if (rpm != null) {
            rpmTrend.update(rpm);
            if (!powerOn && rpmTrend.isRising()) {
                powerOn = true;
                eventFactory.createPowerOnEvent(userSession, data, assetDbHelper, time).save();
            } else if (powerOn && rpmTrend.isFalling() && speed != null && speed == 0.0) {
                powerOn = false;
                eventFactory.createPowerOffEvent(userSession, data, assetDbHelper, time).save();
            }
        }
        // Without speed the driving logic is skipped, although the RPM part above has already run.
        if (speed == null) {
            return;
        }
        speedTrend.update(speed);
        // No drive is in progress here. Driving is recorded only while powerOn is set and the
        // speed trend is rising, and lastDrivingLog then starts the hourly clock.
        if (lastDrivingLog == null) {
            if (powerOn && speedTrend.isRising()) {
                lastDrivingLog = time;
                eventFactory.createDrivingEvent(userSession, data, time).save();
            }
        } else if (speed > 0.0) {
            stoppedSince = null;
            if (!time.isBefore(lastDrivingLog.plus(INTERMEDIATE_LOG_INTERVAL))) {
                lastDrivingLog = lastDrivingLog.plus(INTERMEDIATE_LOG_INTERVAL);
                eventFactory.createDriveStopEvent(userSession, data, lastDrivingLog).save();
            }
        } else if (stoppedSince == null) {
            stoppedSince = time;
        } else if (!time.isBefore(stoppedSince.plus(devicePrefs.getVehicleStationaryTimeoutSeconds()))) {
            eventFactory.createDriveResumeEvent(userSession, data, stoppedSince).save();
            lastDrivingLog = null;
            stoppedSince = null;
        }
    }

    /** Stops storing data and closes the connection. */
    public final void dispose() {
        // The subscription is disposed first, so no more samples reach handleVbusData while the
        // controller shuts down.
        vbusSubscription.dispose();
        vbusManager.dispose();
    }
}
