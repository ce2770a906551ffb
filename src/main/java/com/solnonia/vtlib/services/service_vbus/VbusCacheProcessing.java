/*
 * Watches the vehicle bus data stream for ELD vehicles and turns it into duty-status events.
 * Engine RPM trends decide power on and off, wheel speed trends decide driving, and long gaps or a
 * stationary timer move a driving driver to on duty. The stream callbacks, the timer and bus
 * events share lastDriverHistory, latestVbusData, powerOn and the timer handle. The constructor
 * subscribes and registers on EventBus at once, so every instance must later get dispose() to stop
 * both. eventTypeAt combines session histories with the last saved event to decide whether a new
 * event is needed.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VehicleUpdatedEvent;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppSettings;
import com.solnonia.vtlib.util.BoundedQueue;
import com.solnonia.vtlib.vbus.connection.VbusConnectionController;

import io.reactivex.Observable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;

public final class VbusCacheProcessing {
    private VbusVehicle selectedVehicle;
    /**
     * Written by the stream callbacks and by the timer, whose ticks run on RxJava's computation
     * scheduler by default, hence volatile; eventTypeAt lets it win over older session histories.
     */
    private volatile IDriverHistory lastDriverHistory;
    private final String logTag;
    private final AppComponent appComponent;
    private final UserSessionManager sessionManager;
    private final AccountPropertyReader accountPropertyUtil;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final AssetProvider assetDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EventFactory eventFactory;
    /**
     * Speed multiplier used for every vehicle not in AOBRD mode.
     */
    private final double defaultMultiplier;
    /**
     * Foreground session: its histories and exemption settings decide whether events are created.
     */
    private final IUserSession currentSession;
    /**
     * Account session: events are written for this user, and its preferences feed the threshold.
     */
    private final IUserSession userSession;

    private final VbusConnectionController vbusManager;

    private final Observable<VbusData> vbusDataStream;

    private final VbusTrendTracker drivingDetector;
    private final VbusTrendTracker stoppedDetector;

    private double drivingThreshold;

    /**
     * Starts false and changes only in processRpm, so no driving event fires until an RPM rise has
     * been seen.
     */
    private boolean powerOn;

    /**
     * Last sample that passed the ELD filter; starts as an empty VbusData so goOnDutyAuto always
     * has a value to pass.
     */
    private VbusData latestVbusData;

    /**
     * Four queues, each created with a bound of 15; their contents are only read to log the
     * lead-up to a power or driving event.
     */
    private final BoundedQueue<Double> recentSpeeds;
    private final BoundedQueue<Double> recentRpms;
    private final BoundedQueue<DateTime> recentSpeedTimes;
    private final BoundedQueue<DateTime> recentRpmTimes;

    private io.reactivex.disposables.Disposable vbusSubscription;
    /**
     * Kept after disposal; startStationaryTimer checks isDisposed so a cancelled timer can be
     * replaced.
     */
    private io.reactivex.disposables.Disposable stationaryTimerSubscription;

    public VbusCacheProcessing(AssetProvider assetDbHelper, VtDevicePreferences devicePrefs, EventFactory eventFactory, VbusConnectionController vbusManager,
                               VbusVehicle selectedVehicle) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusManager, "vbusManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");

        this.assetDbHelper = assetDbHelper;
        this.devicePrefs = devicePrefs;
        this.eventFactory = eventFactory;
        this.vbusManager = vbusManager;
        this.selectedVehicle = selectedVehicle;
        logTag = VbusCacheProcessing.class.getSimpleName();

        // These dependencies come from the global app component rather than from the caller.
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        sessionManager = appComponent.getUserSessionManager();
        AccountPropertyReader accountPropertyUtil = appComponent.getAccountPropertyReader();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(accountPropertyUtil, "appComponent.accountPropertyUtil");
        this.accountPropertyUtil = accountPropertyUtil;
        DriverHistoryProvider driverHistoryDbHelper = appComponent.getDriverHistoryProvider();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(driverHistoryDbHelper, "appComponent.driverHistoryDbHelper");
        this.driverHistoryDbHelper = driverHistoryDbHelper;

        defaultMultiplier = 5.0;

        currentSession = sessionManager.getForegroundSession();
        IUserSession session = sessionManager.getAccountSession();
        // No account session means the constructor throws a NullPointerException and no instance
        // is built.
        if (session == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        userSession = session;

        // Needs userSession and selectedVehicle set first, since it looks up the latest history by
        // user server id and vehicle id.
        lastDriverHistory = loadLastDriverHistory();

        // Speed above which the vehicle counts as moving
        double multiplier;
        double conversion;
        // AOBRD vehicles use the user's own threshold if set, else the account one, scaled by the
        // odometer unit factor; others use 5.0 times miles-to-km, e.g. 5.0 × 1.609 gives about
        // 8.05.
        if (selectedVehicle.getRegulationMode() == RegulationMode.AOBRD) {
            multiplier = userSession.getUserPreferences().getHasVbusSpeedThresholdAobrd() ? userSession.getUserPreferences().getVbusSpeedThresholdAobrd() :
                    accountPropertyUtil.getDrivingSpeedThreshold();
            conversion = AppSettings.INSTANCE.getOdometerConversionFactor(userSession.getUserPreferences().getOdometerUnits());
        } else {
            multiplier = defaultMultiplier;
            conversion = UnitConstants.INSTANCE.getMilesToKm();
        }
        drivingThreshold = multiplier * conversion;

        vbusDataStream = vbusManager.getDataObservable();
        // Speed is judged against drivingThreshold with the controller's debounce count; RPM
        // against the account's power threshold and debounce count.
        drivingDetector = new VbusTrendTracker(drivingThreshold, vbusManager.getSpeedDebounceCount());
        stoppedDetector = new VbusTrendTracker(accountPropertyUtil.getRpmPowerThreshold(), accountPropertyUtil.getRpmDebounceCount());
        latestVbusData = new VbusData();
        recentSpeeds = new BoundedQueue<>(15);
        recentRpms = new BoundedQueue<>(15);
        recentSpeedTimes = new BoundedQueue<>(15);
        recentRpmTimes = new BoundedQueue<>(15);

        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
        String str = this.logTag;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) str, "TAG");
        errorLogger.logMessage(str, "VbusCacheProcessing() objectId=" + this.toString(), null);

        // Done last because stream items and events read the fields set above as soon as they
        // arrive.
        subscribeToVbusData();
        EventBus.getDefault().register(this);
    }

    /**
     * Called on EventBus when a vehicle changes; replaces the vehicle and recomputes the speed
     * threshold.
     */
    @Subscribe
    public final void onEvent(VehicleUpdatedEvent event) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(event, "event");

        // A null vehicle is reported and the current vehicle and threshold stay as they were.
        if (event.getVehicle() == null) {
            Crashlytics.logException(new VtReportErrorException("VbusCacheProcessing: Unknown vehicle update",
                    null));
            return;
        }

        this.selectedVehicle = VbusVehicle.Companion.fromAsset(event.getVehicle());
        this.updateDrivingThreshold();
    }

    /**
     * Unregisters first so no vehicle update lands mid-teardown, then stops the data stream and
     * any running stationary timer.
     */
    public final void dispose() {
        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
        String str = this.logTag;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) str, "TAG");
        errorLogger.logMessage(str, "starting dispose VbusCacheProcessing objectId=" + this.toString(), null);

        EventBus.getDefault().unregister(this);
        disposeVbusSubscription();
        cancelStationaryTimer();

        ErrorLogger errorLogger1 = ErrorLogger.INSTANCE;
        String str1 = this.logTag;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) str1, "TAG");
        errorLogger1.logMessage(str1, "ending dispose VbusCacheProcessing objectId=" + this.toString(), null);
    }

    /**
     * Finds the duty status in force at time, from both the session's histories and the last event
     * saved here.
     */
    private final EventType eventTypeAt(DateTime time) {
        IDriverHistory local = null;
        // For an unidentified driver the session histories are skipped and only lastDriverHistory
        // counts.
        if (!currentSession.isUnidentifiedDriver()) {
            Iterator iterator;
            // Walks the histories from the end of the list backward, keeping only processed ones,
            // and stops at the first whose window starts at or before time.
            for (iterator = kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence((Iterable) kotlin.collections.CollectionsKt.reversed((Iterable) currentSession.getHosAlgorithm().getDriverHistories())),
                    (kotlin.jvm.functions.Function1) DriverHistoryAutoFilter.INSTANCE).iterator(); iterator.hasNext(); ) {
                IDriverHistory element = (IDriverHistory) iterator.next();
                if (element.getWindowStart().compareTo((ReadableInstant) time) <= 0) {
                    local = element;
                    break;
                }
            }
        }

        IDriverHistory lastHistory = lastDriverHistory;
        // lastDriverHistory replaces the match when none was found or when it starts later, so an
        // event just saved here counts before the session histories show it; it is not checked
        // against time.
        if (lastHistory != null) {
            if (local != null) {
                if (local.getWindowStart().compareTo((ReadableInstant) lastHistory.getWindowStart()) < 0) {
                    local = lastHistory;
                }
            } else {
                local = lastHistory;
            }
        }

        IDriverHistory historyAt = local;
        if (historyAt != null) {
            EventType eventType = historyAt.getEventType();
            if (eventType != null) {
                return eventType;
            }
        }
        // With no history at all, or a history without a type, the status counts as off duty.
        return EventType.OffDuty;
    }

    private final IDriverHistory loadLastDriverHistory() {
        long userId = userSession.getUserPreferences().getUserServerId();
        return driverHistoryDbHelper.getLatestForAsset(userId, selectedVehicle.getVehicleId());
    }

    private final boolean isDrivingAt(DateTime time) {
        return eventTypeAt(time) == EventType.Driving;
    }

    /**
     * Uses the same rule as the constructor for the new vehicle; the two must be changed together
     * to stay consistent.
     */
    private final void updateDrivingThreshold() {
        double multiplier;
        double conversion;
        if (selectedVehicle.getRegulationMode() == RegulationMode.AOBRD) {
            multiplier = userSession.getUserPreferences().getHasVbusSpeedThresholdAobrd() ? userSession.getUserPreferences().getVbusSpeedThresholdAobrd() :
                    accountPropertyUtil.getDrivingSpeedThreshold();
            conversion = AppSettings.INSTANCE.getOdometerConversionFactor(userSession.getUserPreferences().getOdometerUnits());
        } else {
            multiplier = defaultMultiplier;
            conversion = UnitConstants.INSTANCE.getMilesToKm();
        }
        drivingThreshold = multiplier * conversion;

        // Passes the new threshold to the speed detector.
        drivingDetector.setPreviousValue(drivingThreshold);
    }

    private final void subscribeToVbusData() {
        // Drops any earlier subscription so two never feed the same state.
        disposeVbusSubscription();

        this.vbusSubscription = (this.vbusDataStream.filter((io.reactivex.functions.Predicate) (new io.reactivex.functions.Predicate<VbusData>() {
            @Override
            public final boolean test(VbusData it) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(it, "it");
                // Reads the vehicle's mode for each item, so a vehicle update away from ELD stops
                // processing without resubscribing.
                return VbusCacheProcessing.this.selectedVehicle.getRegulationMode() == RegulationMode.ELD;
            }
        }))).doOnNext((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                this.handleVbusData((VbusData) value);
            }

            public final void handleVbusData(VbusData it) {
                // Reads the previous sample's time, since latestVbusData is only replaced by the
                // last step.
                DateTime vbusDrivingTime = VbusCacheProcessing.this.latestVbusData.getTimestamp();
                if (vbusDrivingTime != null) {
                    // The allowed gap is the stationary timeout plus one minute: with a 300 s
                    // timeout it is 6 minutes, so a sample at 10:00:00 followed by one at 10:06:00
                    // or later while driving at 10:06:00 goes on duty at 10:06:00.
                    Duration driveTime = (Duration) VbusCacheProcessing.this.
                            devicePrefs.getVehicleStationaryTimeoutSeconds().plus((ReadableDuration) Duration.standardMinutes(1L));
                    DateTime vbusOnDutyTime = vbusDrivingTime.plus((ReadableDuration) driveTime);
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(vbusOnDutyTime, "onDutyTime");
                    if (VbusCacheProcessing.this.isDrivingAt(vbusOnDutyTime) && (new Duration((ReadableInstant) vbusDrivingTime, (ReadableInstant) it.getTimestamp())).compareTo((ReadableDuration) driveTime) >= 0) {
                        VbusCacheProcessing.this.goOnDutyAuto(vbusOnDutyTime);
                    }
                }

            }
        })).doOnNext((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                this.handleVbusData((VbusData) value);
            }

            public final void handleVbusData(VbusData it) {
                Double rpm = it.getEngineRpm();
                // Samples without RPM skip power detection; running it before speed lets the speed
                // step see this sample's powerOn.
                if (rpm != null) {
                    VbusCacheProcessing.this.processRpm(rpm, it);
                }

            }
        })).doOnNext((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                this.handleVbusData((VbusData) value);
            }

            public final void handleVbusData(VbusData it) {
                Double wheelBasedSpeed = it.getWheelBasedSpeed();
                if (wheelBasedSpeed != null) {
                    VbusCacheProcessing.this.processSpeed(wheelBasedSpeed, it);
                }

            }
        })).doOnNext((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                this.handleVbusData((VbusData) value);
            }

            public final void handleVbusData(VbusData vbusData) {
                VbusCacheProcessing.this.latestVbusData = vbusData;
            }
        })).subscribe(new io.reactivex.functions.Consumer<VbusData>() {
            @Override
            public void accept(VbusData value) {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // By RxJava rules an error ends the subscription; nothing here resubscribes.
                Log.e(logTag, "vbus data stream error", error);
                Crashlytics.logException(error);
            }
        });
    }

    private final void disposeVbusSubscription() {
        io.reactivex.disposables.Disposable subscription = this.vbusSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Turns RPM rises and falls into power-on and power-off events, one per state change.
     */
    private final void processRpm(double rpm, VbusData vbusData) {
        // Ignore implausible RPM readings
        if (rpm > 10000) {
            return;
        }

        // Only readings that pass the range check reach the queues and the detector.
        recentRpms.addBounded(rpm);

        DateTime timestamp = vbusData.getRpmTimestamp();
        if(timestamp != null) {
            recentRpmTimes.addBounded(timestamp);
        }

        stoppedDetector.update(rpm);
        boolean originalPowerOnState = this.powerOn;
        Double wheelBasedSpeed = vbusData.getWheelBasedSpeed();
        if (stoppedDetector.isRising()) {
            this.powerOn = true;
        } else if (stoppedDetector.isFalling() && wheelBasedSpeed != null && kotlin.jvm.internal.Intrinsics.areEqual(wheelBasedSpeed, 0.0)) {
            this.powerOn = false;
        }

        // An event is saved only when the state actually changed, so repeated rises or falls add
        // nothing.
        if (originalPowerOnState != this.powerOn) {
            DateTime vbusTimestamp = vbusData.getTimestamp();
            // Without a sample timestamp the event is stamped with the current time.
            if(vbusTimestamp == null) {
                vbusTimestamp = DateTime.now();
            }

            if (this.powerOn) {
                Log.i(logTag, "cache data PowerOn: " + vbusTimestamp.toString("hh:mm:ss"));

                eventFactory.createPowerOnEvent(this.userSession, vbusData, this.assetDbHelper, vbusTimestamp).save();
            } else {
                Log.i(logTag, "cache data PowerOff: " + vbusTimestamp.toString("hh:mm:ss"));

                eventFactory.createPowerOffEvent(this.userSession, vbusData, this.assetDbHelper, vbusTimestamp).save();
            }

            // Logs the queued RPM values and times that led to the change.
            ErrorLogger.INSTANCE.logMessage("Auto Power Event, recent cache RPM values: ", recentRpms.toString(), null);
            ErrorLogger.INSTANCE.logMessage("Auto Power Event, recent cache timestamps: ", recentRpmTimes.toString(), null);

        }

    }

    /**
     * Drives the stationary timer from speed streaks and saves a driving event when speed rises
     * while power is on.
     */
    private final void processSpeed(double wheelBasedSpeed, VbusData vbusData) {
        // Ignore implausible speed readings
        if (wheelBasedSpeed > 165) {
            return;
        }

        recentSpeeds.addBounded( wheelBasedSpeed);

        DateTime timestamp = vbusData.getSpeedTimestamp();
        if(timestamp != null) {
            recentSpeedTimes.addBounded(timestamp);
        }

        drivingDetector.update(wheelBasedSpeed);
        // A non-zero streak stops any pending on-duty timer; a zero streak starts one if none
        // runs.
        if (drivingDetector.isNonZeroStreak()) {
            cancelStationaryTimer();
        } else if (drivingDetector.isZeroStreak()) {
            startStationaryTimer();
        }

        if (drivingDetector.isRising() && this.powerOn) {
            // An identified driver who is ELD exempt or has the NotCmv exception gets no automatic
            // driving event.
            if (!this.currentSession.isUnidentifiedDriver() && (currentSession.getUserPreferences().isEldExempt()
                    || currentSession.getUserPreferences().isEldExempt()
                    || currentSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
                return;
            }

            DateTime drivingTime = vbusData.getTimestamp();
            if (drivingTime == null) {
                drivingTime = DateTime.now();
            }

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(drivingTime, "drivingTime");
            // Skips the event when the status at that time is already driving.
            if (!this.isDrivingAt(drivingTime)) {
                ErrorLogger.INSTANCE.logMessage("Auto Driving Event, recent cache speed values: ", recentSpeeds.toString(), null);
                ErrorLogger.INSTANCE.logMessage("Auto Driving Event, recent cache timestamps: ", recentSpeedTimes.toString(), null);

                // Kept so later eventTypeAt calls see driving before the session histories do.
                lastDriverHistory = eventFactory.createDrivingEvent(userSession, vbusData, drivingTime).save();
            }
        }

    }

    /**
     * Starts a repeating check that moves a driver who stopped while driving to on duty.
     */
    private final void startStationaryTimer() {
        io.reactivex.disposables.Disposable timer = stationaryTimerSubscription;
        // A live timer is left running; its captured start time is not moved.
        if (timer != null && !timer.isDisposed()) {
            return;
        }

        if (!currentSession.isUnidentifiedDriver() && (currentSession.getUserPreferences().isEldExempt()
                || currentSession.getUserPreferences().isEldExempt()
                || currentSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
            return;
        }

        // Captured once: every tick checks and records on-duty at this time, not at the tick's
        // time.
        final DateTime onDutyStartTime = DateTime.now();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(onDutyStartTime, "onDutyStartTime");
        // Only when the driver is driving now and the vehicle is ELD or the account enables the
        // timer.
        if (isDrivingAt(onDutyStartTime) && (selectedVehicle.getRegulationMode() == RegulationMode.ELD || accountPropertyUtil.isStationaryTimerEnabled())) {
            // First tick comes after the stationary timeout, then one each minute until cancelled
            // by a non-zero streak or dispose.
            stationaryTimerSubscription = Observable.interval(this.devicePrefs.getVehicleStationaryTimeoutSeconds().getMillis(), TimeUnit.MINUTES.toMillis(1L), TimeUnit.MILLISECONDS).subscribe((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object value) {
                    this.handleTick((Long) value);
                }

                public final void handleTick(Long it) {
                    // Rechecks each tick, since the status at the start time may have changed.
                    if (VbusCacheProcessing.this.isDrivingAt(onDutyStartTime)) {
                        VbusCacheProcessing.this.goOnDutyAuto(onDutyStartTime);
                    }

                }
            }), error -> Log.e(logTag, "stationary timer error", error));
            Log.i(logTag, "Stationary Timer: " + DateTime.now().toString("hh:mm:ss"));
        }
    }

    /**
     * Safe to call with no timer; the handle is disposed but not cleared.
     */
    private final void cancelStationaryTimer() {
        io.reactivex.disposables.Disposable timer = stationaryTimerSubscription;
        if (timer != null) {
            timer.dispose();
        }

    }

    /**
     * Saves an on-duty event at the given time for the account user, unless the foreground driver
     * is exempt.
     */
    private final void goOnDutyAuto(DateTime dutyChangeTime) {
        if (!currentSession.isUnidentifiedDriver() && (currentSession.getUserPreferences().isEldExempt()
                || currentSession.getUserPreferences().isEldExempt()
                || currentSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
            return;
        }

        Log.i(logTag, "goOnDutyAuto: " + DateTime.now().toString("hh:mm:ss"));

        // Uses the last stored sample, not the one that triggered the change.
        lastDriverHistory = eventFactory.createOnDutyEvent(userSession, latestVbusData, "", dutyChangeTime).save();
    }

};
