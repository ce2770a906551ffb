/*
 * Reminds the driver to check cargo securement, but only while the country preference is Canada
 * and cargo securement is enabled. Once started, a runnable on the worker handler runs once a
 * minute. If at least 30 minutes have passed since the warning was last shown, it sums the driving
 * time in the current window and measures the distance from a reference location. It opens the
 * warning dialog when either limit is reached. The reference location is taken from the newest
 * history at start and from cargo securement events on the EventBus, which the monitor receives
 * between start and stop.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.geospatial.GeoLocationsUtil;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.CargoSecurementEventAdded;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.services.gps.GpsLocationResolver;
import com.solnonia.vtlib.util.HosHistoryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

/*
 * Under Canadian rules, periodically reminds the driver to check the cargo securement
 * once the driving time or the distance from the last known location reaches its limit.
 */

public final class CargoSecurementMonitor extends PreferenceWatcher {

    /**
     * Delay between runs of the periodic check: one minute, set in the constructor.
     */
    private final org.joda.time.Duration checkFrequency;
    /**
     * Minimum time since the last shown warning before either check runs again: 30 minutes.
     */
    private final org.joda.time.Duration warningCooldown;
    /**
     * Driving total within the current window at or above which a warning is shown: three hours.
     */
    private org.joda.time.Duration drivingLimit;
    /**
     * Distance in kilometres from lastLocation at or above which a warning is shown: 240.
     */
    private double distanceLimit;
    /**
     * True only for Canada with cargo securement enabled; read by the periodic check on each run
     * and recomputed in the constructor, on start and on every user preference change.
     */
    private boolean canadaRule;
    /**
     * Reference point for the distance check, with x holding the latitude and y the longitude;
     * null until a valid position is known.
     */
    private com.vividsolutions.jts.geom.Coordinate lastLocation;

    /**
     * Self-reposting runnable built in the constructor; it is queued on start and removed on stop.
     */
    private final Runnable periodicCheck;

    @Override
    protected void onUserPreferenceChanged(String key) {
        super.onUserPreferenceChanged(key);
        // Recomputed for any key, since either the country or the cargo securement switch can
        // change the rule.
        canadaRule = getUserPreferenceUtil().getCountry() == Country.Canada && getUserPreferenceUtil().isCargoSecurementEnabled();
    }

    private final void loadLastLocation() {
        List<IDriverHistory> historyList = getUserSession().getHistoryManager().getHistories();
        IDriverHistory history = HosHistoryUtils.HistoryUtils.findLatest(historyList);
        // A missing history, or one whose latitude or longitude magnitude exceeds 180, leaves the
        // current reference point untouched.
        if (history != null && Math.abs(history.getLatitude()) <= 180 && Math.abs(history.getLongitude()) <= 180) {
            lastLocation = new com.vividsolutions.jts.geom.Coordinate(history.getLatitude(), history.getLongitude());
        }
    }

    @Override
    protected void onStart() {
        // Started from the very preference change (the country) that this watcher, not yet
        // listening, missed: the rule is read again here.
        canadaRule = getUserPreferenceUtil().getCountry() == Country.Canada && getUserPreferenceUtil().isCargoSecurementEnabled();
        loadLastLocation();
        // The first check runs one period after start, not immediately.
        getWorkerHandler().postDelayed(periodicCheck, checkFrequency.getMillis());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering and dequeuing on stop keep events and pending runs from reaching the
        // monitor afterwards.
        EventBus.getDefault().unregister(this);
        getWorkerHandler().removeCallbacks(periodicCheck);
    }

    @Subscribe
    public final void onEvent(CargoSecurementEventAdded event) {
        IDriverHistory history = event.getDriverHistory();

        // Each cargo securement event with a valid position moves the reference point there, so
        // distance is measured from the last recorded securement; events without a history or with
        // an out-of-range position are ignored.
        if (history != null) {
            if (Math.abs(history.getLatitude()) <= 180 && Math.abs(history.getLongitude()) <= 180) {
                lastLocation = new com.vividsolutions.jts.geom.Coordinate(history.getLatitude(), history.getLongitude());
            }
        }
    }


    /**
     * Adds up driving time in the current window and shows the warning once the total reaches
     * drivingLimit.
     */
    private final void checkDrivingTime(DateTime instant) {

        List<IDriverHistory> historyCollection = getUserSession().getHistoryManager().getHistories();
        IDriverHistory lastHistory = HosHistoryUtils.HistoryUtils.findLatest(historyCollection);

        // The window starts at the newest history's window start, or at the history manager's
        // window for the instant when there is no history or it has no window start.
        DateTime startWindow = lastHistory == null ? null : lastHistory.getWindowStart();
        if (startWindow == null) {
            startWindow = getUserSession().getHistoryManager().getWindowStart(instant);
        }
        Collection<IDriverHistory> driverHistories = new ArrayList<>();
        for (IDriverHistory history : historyCollection) {
            // Only histories whose window starts at or after that start, that are processed
            // driving and that are not exempt are counted.
            boolean inWindow = history.getWindowStart().compareTo((ReadableInstant) startWindow) >= 0;
            boolean processedDriving = (history.isProcessed() && history.getEventType() == EventType.Driving);
            // Exempt driving does not count toward the limit.
            boolean notExempt = !history.isExempt();
            if (inWindow && processedDriving && notExempt) {
                driverHistories.add(history);
            }
        }
        Duration sum = Duration.ZERO;
        for(IDriverHistory history : driverHistories){
            // Example: if two qualifying records give 1 h 30 and 1 h 45 up to the instant, the sum
            // is 3 h 15, which reaches the 3 h limit and shows the warning.
            sum = sum.plus(history.calcDurationSince(instant));
        }
        if (sum.compareTo(drivingLimit) >= 0) {
            showWarning();
        }
    }

    private final void checkLocationChange() {
        GpsLocationResolver gpsLocationResolver = VtApplication.Companion.appState(getContext()).getGpsStatus();
        double lat = gpsLocationResolver.getLatitude();
        double lon = gpsLocationResolver.getLongitude();
        // A GPS latitude or longitude magnitude above 180 skips the check for this run.
        if (!(Math.abs(lat) > 180) && !(Math.abs(lon) > 180)) {
            com.vividsolutions.jts.geom.Coordinate from = lastLocation;
            com.vividsolutions.jts.geom.Coordinate to = new com.vividsolutions.jts.geom.Coordinate(lat, lon);
            // With no reference yet, the current position becomes the reference and no distance is
            // measured this run.
            if (from == null) {
                lastLocation = to;
            } else {
                // The reference is not moved here, so once 240 km away the warning can come back
                // after each cooldown until a securement event moves the reference.
                double dist = GeoLocationsUtil.INSTANCE.distanceKm(from.x, from.y, to.x, to.y);
                if (dist >= distanceLimit) {
                    showWarning();
                }
            }
        }
    }
    private final void showWarning() {

        // The activity is started from a plain context, which needs FLAG_ACTIVITY_NEW_TASK; the
        // stored time then starts the 30-minute cooldown from this warning.
        Intent warning = new Intent(getContext(), CargoSecurementWarningActivityDialog.class);
        warning.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(warning);
        getDevicePrefs().setLastCargoSecurementDisplayedTimestamp(DateTime.now());
    }

    public  CargoSecurementMonitor(Context context, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs, IUserSession userSession, Handler workerHandler){
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        checkFrequency = Duration.standardMinutes(1);
        warningCooldown = Duration.standardMinutes(30);
        drivingLimit = Duration.standardHours(3);
        distanceLimit = 240.0;
        canadaRule = getUserPreferenceUtil().getCountry() == Country.Canada && getUserPreferenceUtil().isCargoSecurementEnabled();
        periodicCheck = new Runnable() {
            @Override
            public void run() {
                try {
                    if (canadaRule) {
                        DateTime instant = DateTime.now();
                        DateTime lastCargoCheck = devicePrefs.getLastCargoSecurementDisplayedTimestamp();

                        // Example: a warning shown 20 minutes ago skips both checks on this run;
                        // one shown 30 minutes ago lets them run.
                        if (new Duration(lastCargoCheck, instant).compareTo(warningCooldown) >= 0) {
                            runDrivingCheck(CargoSecurementMonitor.this, instant);
                            runLocationCheck(CargoSecurementMonitor.this);
                        }
                    }
                } finally {
                    // Reposting in finally keeps the loop alive even if a check throws, until stop.
                    if (getStarted()) {
                        workerHandler.postDelayed(this, getCheckFrequency(CargoSecurementMonitor.this).getMillis());
                    }
                }

            }
        };
    }

    /**
     * Static bridges that let the anonymous runnable reach the private checks and fields.
     */
    public static final void runDrivingCheck(CargoSecurementMonitor cargoSecurementMonitor, DateTime instant) {
        cargoSecurementMonitor.checkDrivingTime(instant);
    }

    public static final void runLocationCheck(CargoSecurementMonitor cargoSecurementMonitor) {
        cargoSecurementMonitor.checkLocationChange();
    }

    public static final Duration getCheckFrequency(CargoSecurementMonitor cargoSecurementMonitor) {
        return cargoSecurementMonitor.checkFrequency;
    }

    public static final Duration getWarningCooldown(CargoSecurementMonitor cargoSecurementMonitor) {
        return cargoSecurementMonitor.warningCooldown;
    }

    public static final boolean isCanadaRule(CargoSecurementMonitor cargoSecurementMonitor) {
        return cargoSecurementMonitor.canadaRule;
    }
}
