/*
 * Tracks the vehicle position from either the phone's GPS or the vbus device, runs each fix
 * through a chain of compliance checks, and publishes a position status to the session manager.
 * Phone locations and complete vbus readings both become GpsFix items on one subject, which is
 * observed on the worker looper and handled in a fixed order: timeout cancel, clock-drift test,
 * baseline reset, source switch, malfunction events, short-haul and border checks, then a new
 * timeout. A second subject carries each vbus reading that has an odometer to the no-fix test,
 * then republishes the status with the distance travelled since the last fix. onStart must run
 * before events are handled, and onStop undoes it.
 */
package com.solnonia.vtlib.services.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.compliance_tests.GpsNoFixTest;
import com.solnonia.vtlib.compliance_tests.TimingMalfunctionTest;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.events.VehicleUpdatedEvent;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.permission.Permission;
import com.solnonia.vtlib.permission.PermissionRequester;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.util.BluetoothUtils;
import com.solnonia.vtlib.util.VbusStateHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import kotlin.math.MathKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class GpsTracker extends PreferenceWatcher {
    private final String TAG;
    private final UserSessionManager appState;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final EventFactory eventFactory;
    private final LocationManager locationManager;

    private final VbusStateHandler borderCrossingUtil;
    private final ShortHaulChecker shortHaulOperationUtil;

    /**
     * Fixed settings; applyDebugMode copies one set of them into the mutable fields below, and the
     * rest of the class reads only those.
     */
    private final Duration debugGpsCallbackFrequency;
    private final Duration debugGpsInvalidPositionDailyLimit;
    private final Duration releaseGpsCallbackFrequency;
    private final Duration gpsFaultMinutesUntilMalfunction;
    private final double distanceThreshold;
    private final Duration malfunctionThresholdForDeviceClockDrift;
    private final Duration currentGpsTimeoutLimit;

    /**
     * Effective values picked by applyDebugMode; they stay unset until onStart or a debug-mode
     * preference change calls it.
     */
    private Duration gpsCallbackFrequency;
    private Duration gpsInvalidPositionDailyTimeLimit;
    private double currentDistanceThreshold;
    private Duration malfunctionThresholdForDeviceClockDrift2;

    public GpsTracker(UserSessionManager applicationState, Context context, Handler workerHandler, IUserSession userSession, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs, LocationManager locationManager, VbusStateHandler borderCrossingUtil, ShortHaulChecker shortHaulOperationUtil) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        this.appState = applicationState;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.eventFactory = eventFactory;
        this.locationManager = locationManager;
        this.borderCrossingUtil = borderCrossingUtil;
        this.shortHaulOperationUtil = shortHaulOperationUtil;
        this.TAG = GpsTracker.class.getSimpleName();
        this.debugGpsCallbackFrequency = Duration.standardSeconds(0L);
        this.debugGpsInvalidPositionDailyLimit = Duration.standardMinutes(2L);
        this.releaseGpsCallbackFrequency = Duration.standardSeconds(30L);
        this.gpsFaultMinutesUntilMalfunction = Duration.standardMinutes(60L);
        // Five multiplied by the factor getMilesToKm returns; GpsNoFixTest receives it as the
        // distance threshold.
        double distance = 5;
        double milesToKm = UnitConstants.INSTANCE.getMilesToKm();
        this.distanceThreshold = distance * milesToKm;
        this.malfunctionThresholdForDeviceClockDrift = Duration.standardMinutes(10L);
        // With EITHER_DEVICE, the next fix must arrive within this window, or the active source is
        // cleared and both sources are accepted again.
        this.currentGpsTimeoutLimit = Duration.standardMinutes(3L);
        this.gpsFixSubject = PublishSubject.create();
        this.vbusDataSubject = PublishSubject.create();
        // NaN means no odometer baseline yet; processVbusData fills it from the next vbus reading.
        this.startOdometer = Double.NaN;
        this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // Location accuracy is in meters, and the cutoff is half of 1000 times the
                // conversion factor, so a factor f rejects fixes whose accuracy radius is 500·f
                // meters or more.
                double milesToKm = UnitConstants.INSTANCE.getMilesToKm();
                double accuracyLimit = milesToKm * 1000;
                // Under EITHER_DEVICE with the vbus active, phone fixes are dropped here even
                // though the listener stays registered.
                if (GpsTracker.this.shouldUseMobileDeviceGps()) {
                    double accuracy = loc.getAccuracy();
                    // Only accept fixes with sufficient accuracy
                    if (accuracy < accuracyLimit / 2) {
                        // Bearing is rounded to whole degrees, and the fix time comes from the
                        // Location rather than the device clock.
                        GpsFix gpsFix = new GpsFix(loc.getLatitude(), loc.getLongitude(), MathKt.roundToInt(loc.getBearing()), GpsSource.MOBILE_DEVICE, new DateTime(loc.getTime()));
                        GpsTracker.this.gpsFixSubject.onNext(gpsFix);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // With no selected asset, or no source configured on it, both sources are allowed.
        IAsset selectedAsset = applicationState.getSelectedAsset();
        this.configuredGpsSource = selectedAsset != null ? selectedAsset.getGpsSource() : null;
        this.configuredGpsSource = this.configuredGpsSource == null ? GpsSource.EITHER_DEVICE : this.configuredGpsSource;
    }

    /**
     * True for MOBILE_DEVICE, or for EITHER_DEVICE while no source is active or the phone is
     * active. shouldUseVbusGps mirrors this for the vbus, so under EITHER_DEVICE both sources
     * accept fixes until one delivers a fix and wins. Example: with EITHER_DEVICE and the vbus
     * active, this returns false and the vbus check returns true.
     */
    private final boolean shouldUseMobileDeviceGps() {
        GpsSource active = this.activeGpsSource;
        return (this.configuredGpsSource == GpsSource.MOBILE_DEVICE) || (this.configuredGpsSource == GpsSource.EITHER_DEVICE && (active == null || active.equals(GpsSource.MOBILE_DEVICE)));
    }

    private final boolean shouldUseVbusGps() {
        GpsSource active = this.activeGpsSource;
        return (this.configuredGpsSource == GpsSource.VBUS_DEVICE) || (this.configuredGpsSource == GpsSource.EITHER_DEVICE && (active == null || active.equals(GpsSource.VBUS_DEVICE)));
    }

    @Override
    public void onStart() {
        // Must run before startGpsUpdates, which reads gpsCallbackFrequency for the update
        // interval.
        applyDebugMode(getDevicePrefs().isDebugMode());
        // The sticky event seeds vbusData, so the fix pipeline can read an odometer before the
        // first live vbus event.
        this.vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // Subscribing first matters: startGpsUpdates pushes the last known location into a
        // PublishSubject, which drops items sent while it has no subscriber.
        subscribeGpsFixes();
        subscribeVbusData();
        if (shouldUseMobileDeviceGps()) {
            startGpsUpdates();
        }
        // Registration comes last, so vbus and vehicle events only reach a fully started tracker.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Reverses onStart: stops phone updates, event delivery, both pipelines and any pending
        // timeout.
        stopGpsUpdates();
        EventBus.getDefault().unregister(this);
        disposeGpsSubscription();
        disposeVbusSubscription();
        cancelGpsTimeout();
    }

    /**
     * Debug mode asks for phone updates as often as the provider allows and shortens the
     * invalid-position limit to 2 minutes; release mode uses 30 seconds and 60 minutes. The
     * clock-drift and distance thresholds are the same in both modes. A new frequency only takes
     * effect on the next requestLocationUpdates call.
     */
    private final void applyDebugMode(boolean debugMode) {
        if (debugMode) {
            this.gpsCallbackFrequency = this.debugGpsCallbackFrequency;
            this.gpsInvalidPositionDailyTimeLimit = this.debugGpsInvalidPositionDailyLimit;
        } else {
            this.gpsCallbackFrequency = this.releaseGpsCallbackFrequency;
            this.gpsInvalidPositionDailyTimeLimit = this.gpsFaultMinutesUntilMalfunction;
        }
        this.malfunctionThresholdForDeviceClockDrift2 = this.malfunctionThresholdForDeviceClockDrift;
        this.currentDistanceThreshold = this.distanceThreshold;
    }

    private final void startGpsUpdates() {
        // Needs both GPS hardware and location permission; without either, nothing is requested
        // and only vbus fixes can arrive.
        if (BluetoothUtils.DeviceCapabilities.hasGps(getContext()) && PermissionRequester.hasPermission(getContext(), Permission.Location)) {
            // Emitting the cached location first gives the status a position before the first
            // callback arrives.
            Location lastKnownLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                GpsFix gpsFix = new GpsFix(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), MathKt.roundToInt(lastKnownLocation.getBearing()), GpsSource.MOBILE_DEVICE, new DateTime(lastKnownLocation.getTime()));
                this.gpsFixSubject.onNext(gpsFix);
            }
            String provider = LocationManager.GPS_PROVIDER;
            Duration frequency = this.gpsCallbackFrequency;
            // Callbacks run on the worker looper with a minimum distance of zero, so only the time
            // interval limits the rate.
            this.locationManager.requestLocationUpdates(provider, frequency.getMillis(), 0.0f, this.locationListener, getWorkerHandler().getLooper());
        }
    }

    private final void stopGpsUpdates() {
        // Skipped without permission, because startGpsUpdates registers the listener only when
        // permission is granted.
        if (PermissionRequester.hasPermission(getContext(), Permission.Location)) {
            this.locationManager.removeUpdates(this.locationListener);
        }
    }

    /**
     * Single stream for fixes from both sources; only subscribeGpsFixes consumes it.
     */
    private final PublishSubject<GpsFix> gpsFixSubject;
    private final LocationListener locationListener;
    /**
     * The latest fix that went through the pipeline; it stays null until the first fix, and until
     * then vbus status updates are held back.
     */
    private GpsFix gpsFix;
    /**
     * Volatile because the timeout callback clears it on the timer's thread while other threads
     * read it.
     */
    private volatile GpsSource activeGpsSource;

    @Subscribe
    public final void onEvent(VbusDataEvent event) {
        VbusData previousVbusData = this.vbusData;
        this.vbusData = event.getVbusData();
        if (shouldUseVbusGps()) {
            VbusCompletenessPredicate predicate = VbusCompletenessPredicate.INSTANCE;
            if (predicate.isComplete(this.vbusData)) {
                // A position equal to the previous vbus position produces no new fix
                boolean samePosition = previousVbusData.getLatitude() != null
                        && previousVbusData.getLatitude().doubleValue() == this.vbusData.getLatitude()
                        && previousVbusData.getLongitude() != null
                        && previousVbusData.getLongitude().doubleValue() == this.vbusData.getLongitude();
                // Example: if the previous reading and this one both report the same latitude and
                // longitude, no fix is emitted, but the reading is still forwarded below.
                if (!samePosition) {
                    double latitude = this.vbusData.getLatitude();
                    double longitude = this.vbusData.getLongitude();
                    GpsFix vbusFix = new GpsFix(latitude, longitude, this.vbusData.getHeading(), GpsSource.VBUS_DEVICE, this.vbusData.getGpsTime());
                    this.gpsFixSubject.onNext(vbusFix);
                }
            }
        }
        // Every reading is forwarded, including ones that produced no fix or arrived while the
        // phone is the source.
        PublishSubject<VbusData> publishSubject = this.vbusDataSubject;
        publishSubject.onNext(this.vbusData);
    }

    /**
     * Configured source for the vehicle, never null after the constructor; currentGpsSource holds
     * the active source from before the latest fix, so a change can be logged.
     */
    private GpsSource configuredGpsSource;
    private GpsSource currentGpsSource;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(VehicleUpdatedEvent event) {
        stopGpsUpdates();
        this.activeGpsSource = null;
        IAsset vehicle = event.getVehicle();
        this.configuredGpsSource = vehicle != null ? vehicle.getGpsSource() : null;
        this.configuredGpsSource = this.configuredGpsSource == null ? GpsSource.EITHER_DEVICE : this.configuredGpsSource;
        if (shouldUseMobileDeviceGps()) {
            startGpsUpdates();
        }
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onPreferenceChanged(sharedPreferences, key);
        // Only the debug-mode key changes timings here; other keys are left to the superclass.
        if (getContext().getResources().getString(R.string.preference_is_debug_mode_key).equals(key)) {
            applyDebugMode(sharedPreferences.getBoolean(key, false));
        }
    }

    private final void subscribeGpsFixes() {
        // Disposing first keeps a repeated call from leaving two pipelines on the same subject.
        disposeGpsSubscription();
        this.gpsSubscription = this.gpsFixSubject.observeOn(AndroidSchedulers.from(getWorkerHandler().getLooper())).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                // Cancels the pending timeout while the fix is handled; the last stage starts a
                // fresh one.
                if (GpsTracker.this.configuredGpsSource == GpsSource.EITHER_DEVICE) {
                    GpsTracker.this.cancelGpsTimeout();
                }
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                GpsTracker.this.runClockDriftTest(fix);
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                // Each fix resets the baseline, so distance is counted from the vbus odometer at
                // this fix, and the first status for the fix reports zero distance and a valid
                // position. If vbusData has no odometer, NaN makes processVbusData take the next
                // reading as the baseline.
                Double odometer = GpsTracker.this.vbusData.getOdometer();
                GpsTracker.this.startOdometer = odometer != null ? odometer.doubleValue() : Double.NaN;
                GpsTracker.this.firstVbusTime = fix.getFixTimestamp();
                GpsTracker.this.appState.setGpsStatus(new GpsLocationResolver(fix, 0.0, false));
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                GpsTracker.this.gpsFix = fix;
                // Whichever source delivered this fix becomes active; under EITHER_DEVICE the
                // other source's fixes are then ignored until the timeout clears it.
                GpsTracker.this.currentGpsSource = GpsTracker.this.activeGpsSource;
                GpsTracker.this.activeGpsSource = fix.getGpsSource();
                if (GpsTracker.this.currentGpsSource != GpsTracker.this.activeGpsSource) {
                    GpsSource source = GpsTracker.this.activeGpsSource;
                    ErrorLogger.logMessage(GpsTracker.this.TAG, "switching to gpsSource: " + (source != null ? source.name() : null), null);
                }
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                // For each open position malfunction of the selected asset, a malfunction event
                // stamped with the current time is saved; with no selected asset, nothing is
                // recorded.
                GpsTracker.this.recordPositionMalfunctions();
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                IDriverDaily daily = GpsTracker.this.getUserSession().getDriverHistory().getDaily(fix.getReceivedTime());
                // Air miles are checked only for non-exempt drivers whose daily log for the fix's
                // received time qualifies as short-haul exempt.
                if (!GpsTracker.this.getUserSession().isExemptDriver() && new HosExemptions(daily, GpsTracker.this.getUserPreferenceUtil().getCountry()).isShortHaulExempt()) {
                    GpsTracker.this.shortHaulOperationUtil.checkAirMiles(GpsTracker.this.getUserSession(), fix.getLatitude(), fix.getLongitude(), daily);
                }
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                GpsTracker.this.borderCrossingUtil.onLocationChanged(GpsTracker.this.vbusData, fix.getLatitude(), fix.getLongitude());
            }
        }).doOnNext(new Consumer<GpsFix>() {
            @Override
            public void accept(GpsFix fix) {
                // Restarts the timer; another fix before it fires cancels it again at the first
                // stage.
                if (GpsTracker.this.configuredGpsSource == GpsSource.EITHER_DEVICE) {
                    GpsTracker.this.startGpsTimeout();
                }
            }
        }).subscribe();
    }

    private final void disposeGpsSubscription() {
        Disposable subscription = this.gpsSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        this.gpsSubscription = null;
    }

    private final void recordPositionMalfunctions() {
        Long selectedAssetId = this.appState.getSelectedAssetId();
        if (selectedAssetId != null) {
            for (EldMalfunction eldMalfunction : this.eldMalfunctionDbHelper.findOpenByTypes(selectedAssetId.longValue(), new EventType[]{EventType.MalPos})) {
                EventFactory factory = this.eventFactory;
                IUserSession userSession = getUserSession();
                VbusData currentVbusData = this.vbusData;
                DateTime now = DateTime.now();
                factory.createMalfunctionEvent(userSession, currentVbusData, eldMalfunction, now).save();
            }
        }
    }

    /**
     * Hands the fix's own timestamp, the time it was received and the drift threshold to
     * TimingMalfunctionTest, whose checkAndRecord handles the outcome.
     */
    private final void runClockDriftTest(GpsFix fix) {
        IUserSession userSession = getUserSession();
        EldMalfunctionDao eldMalfunctionDao = this.eldMalfunctionDbHelper;
        VtDevicePreferences devicePrefs = getDevicePrefs();
        DateTime fixTimestamp = fix.getFixTimestamp();
        DateTime receivedTime = fix.getReceivedTime();
        Duration threshold = this.malfunctionThresholdForDeviceClockDrift2;
        new TimingMalfunctionTest(userSession, eldMalfunctionDao, devicePrefs, fixTimestamp, receivedTime, threshold).checkAndRecord();
    }

    private final PublishSubject<VbusData> vbusDataSubject;
    /**
     * Baseline for the distance since the last fix; firstVbusTime marks the start of that
     * interval, and gpsInvalid holds the latest no-fix result.
     */
    private double startOdometer;
    private DateTime firstVbusTime;
    private boolean gpsInvalid;
    private VbusData vbusData;

    private final void subscribeVbusData() {
        disposeVbusSubscription();
        // Readings without an odometer stop here, so the subtractions further down always have a
        // value.
        this.vbusSubscription = this.vbusDataSubject.observeOn(AndroidSchedulers.from(getWorkerHandler().getLooper())).filter(VbusOdometerPredicate.INSTANCE).doOnNext(new Consumer<VbusData>() {
            @Override
            public void accept(VbusData data) {
                GpsTracker.this.processVbusData(data);
            }
        }).filter(new Predicate<VbusData>() {
            @Override
            public boolean test(VbusData it) {
                // Before the first fix there is no position to report, so only the no-fix test
                // runs.
                return GpsTracker.this.gpsFix != null;
            }
        }).doOnNext(new Consumer<VbusData>() {
            @Override
            public void accept(VbusData data) {
                // Example: a baseline of 1000.0 and an odometer of 1003.5 put a distance of 3.5 in
                // the status.
                double distance = data.getOdometer() - GpsTracker.this.startOdometer;
                UserSessionManager state = GpsTracker.this.appState;
                GpsFix fix = GpsTracker.this.gpsFix;
                boolean invalid = GpsTracker.this.gpsInvalid;
                state.setGpsStatus(new GpsLocationResolver(fix, distance, invalid));
            }
        }).subscribe();
    }

    private final void disposeVbusSubscription() {
        Disposable subscription = this.vbusSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        this.vbusSubscription = null;
    }

    private final void processVbusData(VbusData data) {
        // With no baseline, this reading becomes it; firstVbusTime is kept if a fix has already
        // set it.
        if (Double.isNaN(this.startOdometer)) {
            this.startOdometer = data.getOdometer();
            if (this.firstVbusTime == null) {
                this.firstVbusTime = data.getTimestamp();
            }
        }
        double distance = data.getOdometer() - this.startOdometer;
        IUserSession userSession = getUserSession();
        double threshold = this.currentDistanceThreshold;
        Duration limit = this.gpsInvalidPositionDailyTimeLimit;
        DateTime startTime = this.firstVbusTime;
        // The test gets the distance since the last fix and the interval start; its result is
        // stored and reported with the next status.
        this.gpsInvalid = new GpsNoFixTest(userSession, threshold, limit, distance, startTime, this.eldMalfunctionDbHelper, this.eventFactory, getDevicePrefs()).checkAndRecord();
    }

    private final void startGpsTimeout() {
        // Replaces any earlier timer, so only one countdown is pending at a time.
        cancelGpsTimeout();
        Duration timeout = this.currentGpsTimeoutLimit;
        // Drop the active source when no fix arrives within the timeout
        this.gpsTimeoutSubscription = Observable.timer(timeout.getMillis(), TimeUnit.MILLISECONDS).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long tick) {
                GpsSource source = GpsTracker.this.activeGpsSource;
                ErrorLogger.logMessage(GpsTracker.this.TAG, "current GPS Source lost: " + (source != null ? source.name() : null), null);
                // Clearing it lets both shouldUseMobileDeviceGps and shouldUseVbusGps return true
                // again under EITHER_DEVICE.
                GpsTracker.this.activeGpsSource = null;
            }
        }).subscribe();
    }

    /**
     * The disposed timer stays in the field; disposing it again on a later call has no effect.
     */
    private final void cancelGpsTimeout() {
        Disposable subscription = this.gpsTimeoutSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Handles for the two pipelines and the timeout; onStop disposes each of them.
     */
    private Disposable gpsSubscription;
    private Disposable vbusSubscription;
    private Disposable gpsTimeoutSubscription;
}
