/*
 * Every five minutes on the worker handler, adds up automatic driving time in the past day that
 * overlapped TabletNotCharging records and reports a MalPower malfunction when the total passes
 * thirty minutes. isEldConnected schedules the first poll five minutes out; each poll runs the
 * inherited check and then hands itself to repost, and stop removes pending runs. Eligibility also
 * needs the device not plugged in over AC or USB and no open MalPower record. The lookback starts
 * at the later of one day ago and the end of the latest MalPower record, so time already counted
 * toward a closed malfunction is not counted again.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadableInterval;

public final class PowerMalfunctionTest extends MalfunctionComplianceTest implements ComplianceMonitor {
    public static final ChargingHelper companion = new ChargingHelper();
    private static final Duration pollInterval = Duration.standardMinutes(5L);
    private static final Duration violationThreshold = Duration.standardMinutes(30L);

    private final Handler workerHandler;
    private final DriverHistoryProvider driverHistoryDb;
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                PowerMalfunctionTest.this.checkAndRecord();
            } finally {
                Handler handler = PowerMalfunctionTest.this.workerHandler;
                // Being in finally, the hand-off to repost happens even when checkAndRecord
                // throws.
                repost(handler, this, pollInterval.getMillis());
            }
        }
    };

    public static final class ChargingHelper {
        private ChargingHelper() {
        }

        private final boolean checkPluggedStatus(Context context) {
            IntentFilter batteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for this sticky broadcast returns the latest battery
            // intent without registering anything.
            Intent batteryStatus = context.registerReceiver(null, batteryStatusFilter);
            // A missing intent gives a null status, which the next line treats as not plugged.
            Integer status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : null;
            // Only AC or USB count as plugged; any other plug value, or -1 when the extra is
            // absent, counts as unplugged.
            return status != null && status.intValue() == BatteryManager.BATTERY_PLUGGED_AC || status != null && status.intValue() == BatteryManager.BATTERY_PLUGGED_USB;
        }
    }

    public PowerMalfunctionTest(IUserSession userSession, Handler workerHandler, EldMalfunctionDao eldMalfunctionDbHelper, DriverHistoryProvider driverHistoryDbHelper, VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalPower, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.driverHistoryDb = driverHistoryDbHelper;
    }

    @Override
    public void isEldConnected() {
        setPolling(true);
        // The first check runs one interval after start, not immediately.
        this.workerHandler.postDelayed(this.pollRunnable, pollInterval.getMillis());
    }

    @Override
    public void stop() {
        setPolling(false);
        this.workerHandler.removeCallbacks(this.pollRunnable);
    }

    @Override
    protected boolean isEligible() {
        // Being plugged in makes the test ineligible, so no MalPower is reported while external
        // power is present.
        if (super.isEligible() && !companion.checkPluggedStatus(this.getContext()) && this.isStateActive()) {
            EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
            Long activeTimestamp = this.getActiveTimestamp();
            if (!malfunctionDao.hasOpenOfType(activeTimestamp.longValue(), EventType.MalPower)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isMalfunctionDetected(VbusData vbusData) {
        Duration drivingDuration = this.getDrivingDuration();
        // Strictly longer: exactly thirty minutes of overlap is not detected.
        return drivingDuration.isLongerThan((ReadableDuration) violationThreshold);
    }

    // Automatic driving time within the last day that overlapped periods when the tablet was not charging
    private final Duration getDrivingDuration() {
        DateTime instant = DateTime.now();
        DateTime beginTimestamp = instant.minusDays(1);
        EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
        Long activeTimestamp = this.getActiveTimestamp();
        EldMalfunction powerMalfunction = malfunctionDao.findLatestByType(activeTimestamp.longValue(), EventType.MalPower);
        // Only a closed MalPower record moves the window start; an open one leaves it at one day
        // ago.
        if ((powerMalfunction != null ? powerMalfunction.getEndTimestamp() : null) != null) {
            beginTimestamp = DateTimeExtensionsKt.maxDateTime(beginTimestamp, powerMalfunction.getEndTimestamp());
        }

        DriverHistoryProvider historyDb = this.driverHistoryDb;
        Long historyAssetId = this.getActiveTimestamp();
        long vehicleAssetId = historyAssetId;
        // Driving history for the active id within the window.
        List<IDriverHistory> drivingHistory = historyDb.getEventsInRange(vehicleAssetId, beginTimestamp, instant);
        EldMalfunctionDao rangeDao = this.getEldMalfunctionDbHelper();
        EventType eventType = EventType.TabletNotCharging;
        Long rangeAssetId = this.getActiveTimestamp();
        // TabletNotCharging records in the same window stand for the periods without charging.
        List<EldMalfunction> powerMalList = rangeDao.findInRange(eventType, beginTimestamp, instant, rangeAssetId.longValue());
        Duration totalDuration = new Duration(0L);

        for (EldMalfunction malfunction : powerMalList) {
            // Outage periods are clipped to the window start, and an outage still open is treated
            // as lasting until now.
            DateTime start = DateTimeExtensionsKt.maxDateTime(malfunction.getBeginTimestamp(), beginTimestamp);
            DateTime end = malfunction.getEndTimestamp();
            if (end == null) {
                end = instant;
            }

            Interval powerOutageInterval = new Interval((ReadableInstant) start, (ReadableInstant) end);
            for (IDriverHistory driverHistory : drivingHistory) {
                // Only automatically recorded driving counts; manual driving entries and other
                // event types are ignored.
                if (driverHistory.getRecordOrigin() == RecordOrigin.Auto && driverHistory.getEventType() == EventType.Driving) {
                    // The driving period runs from its window start to its previous time, or until
                    // now when that is null.
                    DateTime drivingEnd = driverHistory.getPreviousTime() == null ? instant : driverHistory.getPreviousTime();
                    // Joda's overlap returns null when the intervals don't overlap. Example:
                    // outage 10:00 to 11:00 and driving 10:40 to 11:30 overlap by 20 minutes.
                    Interval overlapInterval = powerOutageInterval.overlap((ReadableInterval) (new Interval((ReadableInstant) driverHistory.getWindowStart(), (ReadableInstant) drivingEnd)));
                    if (overlapInterval != null) {
                        totalDuration = totalDuration.plus((ReadableDuration) overlapInterval.toDuration());
                    }
                }
            }
        }

        return totalDuration;
    }
}
