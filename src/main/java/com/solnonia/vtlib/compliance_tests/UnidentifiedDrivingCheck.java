/*
 * Detects the unidentified-driving diagnostic from automatically recorded driving time. After
 * isEldConnected, the worker handler runs pollRunnable, which calls checkAndRecord once a minute
 * until stop clears the polling flag and removes the pending post. isMalfunctionDetected reports a
 * new diagnostic when recent driving passes a threshold. Otherwise it may record a malfunction
 * event against the latest still-open record and start a sync. Both of its checks take their
 * durations from drivingTimeWithin.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Handler;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class UnidentifiedDrivingCheck extends MalfunctionComplianceTest implements ComplianceMonitor {
    /**
     * One minute is both the delay before the first check after connection and the gap between
     * later checks.
     */
    private static final Duration oneMinute = Duration.standardMinutes(1);
    private final Handler workerHandler;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final EventFactory eventFactory;
    private final SyncHelper syncHelper;
    private final Runnable pollRunnable;
    /**
     * Detection needs strictly more than this much driving in the last 24 hours, so exactly 30
     * minutes does not count.
     */
    private final Duration checkInterval = Duration.standardMinutes(30);
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public UnidentifiedDrivingCheck(IUserSession userSession, Handler workerHandler, DriverHistoryProvider driverHistoryDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory, VtDevicePreferences devicePrefs, SyncHelper syncHelper) {
        super(userSession, EventType.DiagUnidentified, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.eventFactory = eventFactory;
        this.syncHelper = syncHelper;
        // Captured in a final local so the anonymous runnable reposts itself on the same handler
        // that stop clears.
        final Handler handler = this.workerHandler;
        // Runs the check and reschedules itself one minute later, even if the check fails.
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkAndRecord();
                } finally {
                    // Here this is the anonymous runnable, so the same instance is reposted, and
                    // that is the instance removeCallbacks in stop matches.
                    repost(handler, this, UnidentifiedDrivingCheck.oneMinute.getMillis());
                }
            }
        };
    }

    @Override
    public void isEldConnected() {
        setPolling(true);
        // The first check runs one minute after connection, not at once. Calling this again
        // without stop queues a second copy, and removeCallbacks removes every queued copy.
        this.workerHandler.postDelayed(this.pollRunnable, oneMinute.getMillis());
    }

    @Override
    public void stop() {
        // Pending posts are removed, and a check that is already running does not reschedule
        // itself once polling has stopped.
        setPolling(false);
        this.workerHandler.removeCallbacks(this.pollRunnable);
    }

    @Override
    public boolean isMalfunctionDetected(VbusData vbusData) {
        // The timestamp is unboxed below, so getActiveTimestamp must not return null here.
        Long activeTimestamp = getActiveTimestamp();
        boolean hasOpenOfType = getEldMalfunctionDbHelper().hasOpenOfType(activeTimestamp.longValue(), EventType.DiagUnidentified);
        boolean isValid = getUserSession().isHasClearedUnidentifiedDiagnostic();
        Duration drivingTimeWithin = drivingTimeWithin(activeTimestamp.longValue(), Duration.standardHours(24L));
        Duration duration = this.checkInterval;
        // Example: no open DiagUnidentified record, not cleared, and 31 minutes of driving in the
        // last 24 hours gives true. With 30 minutes it falls through to the next check.
        if (!hasOpenOfType && !isValid && drivingTimeWithin.isLongerThan(duration)) {
            return true;
        }
        EldMalfunction findLatestByType = getEldMalfunctionDbHelper().findLatestByType(activeTimestamp.longValue(), EventType.DiagUnidentified);
        // Proceeds only when the latest record of this type exists, has no end timestamp, and the
        // last 8 days hold at most 15 minutes of driving. Example: 10 minutes continues on, while
        // 20 minutes returns false.
        if (findLatestByType == null || findLatestByType.getEndTimestamp() != null || drivingTimeWithin(activeTimestamp.longValue(), Duration.standardDays(8L)).isLongerThan(Duration.standardMinutes(15))) {
            return false;
        }
        EventFactory eventFactory = this.eventFactory;
        IUserSession userSession = getUserSession();
        DateTime now = DateTime.now();
        // The event is stamped with the current time and saved before the incremental malfunction
        // sync starts.
        eventFactory.createMalfunctionEvent(userSession, vbusData, findLatestByType, now).save();
        this.syncHelper.startEldMalfunctionSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        // Returns false even after recording the event, so the caller sees no new detection.
        return false;
    }

    // Sums the automatically recorded driving time that overlaps the given period ending now.
    private final Duration drivingTimeWithin(long activeTimestamp, Duration duration) {
        IUserPreferenceUtil iUserPreferenceUtil;
        IUserSession accountSession = getAppState().getAccountSession();
        // Server id from the account session's preferences, or -1 when the session or its
        // preferences are missing.
        long timeOffset = (accountSession == null || (iUserPreferenceUtil = accountSession.getUserPreferences()) == null) ? -1L : iUserPreferenceUtil.getUserServerId();
        List<IDriverHistory> histories = DriverHistoryProvider.getDriverHistories(this.driverHistoryDbHelper, activeTimestamp, timeOffset, getUserPreferenceUtil().getUserServerId(), null, null, 24, null);
        DateTime now = DateTime.now();
        DateTime minus = now.minus(duration);
        // The window runs from now minus duration up to now; for 24 hours at 10:00 it starts at
        // 10:00 the previous day.
        Interval interval = new Interval(minus, now);
        Duration sum = new Duration(0L);
        int size = histories.size();
        for (int i = 0; i < size; i++) {
            IDriverHistory iDriverHistory = histories.get(i);
            if (iDriverHistory.getEventType() == EventType.Driving && iDriverHistory.getRecordOrigin() == RecordOrigin.Auto) {
                DateTime end = DateTime.now();
                // An entry ends at its previous time when that is set; otherwise it is taken to
                // run until now.
                if (iDriverHistory.getPreviousTime() != null) {
                    end = iDriverHistory.getPreviousTime();
                }
                // Joda's Interval throws when an entry's end is before its window start. Example:
                // a window of 08:00 to 10:00 and an entry of 09:30 to 11:00 overlap by 30 minutes.
                // Entries that do not overlap give null and are skipped.
                Interval overlap = interval.overlap(new Interval(iDriverHistory.getWindowStart(), end));
                if (overlap != null) {
                    sum = sum.plus(overlap.toDuration());
                }
            }
        }
        return sum;
    }
}
