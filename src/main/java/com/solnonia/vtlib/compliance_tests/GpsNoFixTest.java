/*
 * Decides whether a positioning malfunction should be recorded, using one observation given to the
 * constructor. When observedValue exceeds threshold, it keeps a GpsNoFix row that runs from the
 * last valid location to now: the row is inserted on the first call for that begin time and its
 * end is moved forward on later calls. It then sums GpsNoFix time over the last 24 hours, starting
 * no earlier than the end of the latest closed MalPos row, and adds a MalPos event once the sum
 * exceeds the daily limit. While a MalPos row is open, checkAndRecord does none of this.
 */
package com.solnonia.vtlib.compliance_tests;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class GpsNoFixTest extends MalfunctionComplianceTest {

    private final double threshold;
    private final Duration gpsTimeoutDailyLimit;
    private final double observedValue;
    private final DateTime timestampAtLastValidLocation;
    private final EventFactory eventFactory;

    public GpsNoFixTest(@NotNull final IUserSession userSession,
                        final double threshold,
                        @NotNull final Duration gpsTimeoutDailyLimit,
                        final double observedValue,
                        @NotNull final DateTime timestampAtLastValidLocation,
                        @NotNull final EldMalfunctionDao eldMalfunctionDbHelper,
                        @NotNull final EventFactory eventFactory,
                        @NotNull final VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalPos, eldMalfunctionDbHelper, devicePrefs);
        this.threshold = threshold;
        this.gpsTimeoutDailyLimit = gpsTimeoutDailyLimit;
        this.observedValue = observedValue;
        this.timestampAtLastValidLocation = timestampAtLastValidLocation;
        this.eventFactory = eventFactory;
    }

    @Override
    public boolean checkAndRecord() {
        // Eligibility is checked first and short-circuits, so no GpsNoFix row is touched while the
        // test is ineligible.
        return isEligible() && isMalfunctionDetected(getVbusData());
    }

    @Override
    protected boolean isEligible() {
        // Adds to the inherited conditions that no MalPos row is open.
        return super.isEligible() &&
                !getEldMalfunctionDbHelper().hasOpenOfType(getActiveTimestamp(), EventType.MalPos);
    }

    @Override
    protected boolean isMalfunctionDetected(@NotNull VbusData vbusData) {
        // The comparison is strict. With a threshold of 5, an observed value of 5 returns false,
        // while 5.1 goes on to record.
        if (observedValue <= threshold) {
            return false;
        } else {
            // The row is found by its begin time, which is the last valid location, so repeated
            // checks during one outage extend a single row instead of inserting new ones.
            final EldMalfunction gpsNoFix = getEldMalfunctionDbHelper()
                    .findByAssetBeginAndType(
                            getActiveTimestamp(),
                            EventType.GpsNoFix,
                            timestampAtLastValidLocation);

            if (gpsNoFix == null) {
                openGpsNoFix();
            } else {
                closeGpsNoFix(gpsNoFix);
            }

            Duration totalNoFixDuration = computeNoFixDuration();

            if (totalNoFixDuration.isLongerThan(gpsTimeoutDailyLimit)) {
                // Kotlin default-argument bridge; mask 8 leaves the diagnostic message at its default
                EventFactory.createAddMalfunctionEvent$default(eventFactory, getUserSession(), vbusData, EventType.MalPos, null, DateTime.now(), 8, null).execute();
            }

            // Returns true whenever the threshold is exceeded, whether or not a MalPos event was
            // added.
            return true;
        }
    }

    private void openGpsNoFix() {
        // The row is backdated to the last valid location and ends now, so the whole outage so far
        // counts at once.
        EldMalfunction.Builder builder = new EldMalfunction.Builder()
                .activeTimestamp(getActiveTimestamp())
                .beginTimestamp(timestampAtLastValidLocation)
                .eventType(EventType.GpsNoFix)
                .endTimestamp(DateTime.now())
                .userId(getUserPreferenceUtil().getUserServerId());
        getEldMalfunctionDbHelper().insert(builder.build());
    }

    private void closeGpsNoFix(@NotNull final EldMalfunction gpsNoFix) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder(gpsNoFix)
                .endTimestamp(DateTime.now());
        getEldMalfunctionDbHelper().update(builder.build());
    }

    @NotNull
    private Duration computeNoFixDuration() {
        final DateTime time = DateTime.now();
        // The window starts at now minus 24 hours, or at the end of the latest closed MalPos row
        // if that is later. An open MalPos row, or none, leaves the plain 24-hour window.
        final DateTime timePrevDay = time.minus(Duration.standardHours(24));

        final EldMalfunction malPos = getEldMalfunctionDbHelper().
                findLatestByType(getActiveTimestamp(), EventType.MalPos);

        final DateTime beginTimestamp;

        if (malPos != null && malPos.getEndTimestamp() != null) {
            beginTimestamp = DateTimeExtensionsKt.maxDateTime(timePrevDay, malPos.getEndTimestamp());
        } else {
            beginTimestamp = timePrevDay;
        }

        final List<EldMalfunction> malfunctions = getEldMalfunctionDbHelper().
                findInRange(EventType.GpsNoFix, beginTimestamp, time, getActiveTimestamp());

        Duration result = new Duration(0);

        for (final EldMalfunction malfunction : malfunctions) {
            // Each row's begin is clamped to the window start, and an open row counts up to now.
            // Example: window start 10:00, row 09:30–10:20 gives 20 minutes; an open row from
            // 11:00 at 11:15 gives 15 minutes; the total is 35 minutes.
            final DateTime begin = DateTimeExtensionsKt.maxDateTime(beginTimestamp, malfunction.getBeginTimestamp());
            final DateTime end = malfunction.getEndTimestamp() != null ?
                    malfunction.getEndTimestamp() : time;

            Duration duration = new Duration(begin, end);
            result = result.plus(duration);
        }

        return result;
    }
}
