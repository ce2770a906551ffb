/*
 * Every five minutes on the worker handler, sums the time covered by SyncEngine records in the
 * past day and reports a MalSync malfunction when the total passes thirty minutes. isEldConnected
 * schedules the first poll one interval out; each poll runs the inherited check and passes itself
 * to repost, and stop removes pending runs. Eligibility is checked here without the superclass:
 * ELD regulation mode, a non-null active id, an active state, a vehicle bus that has started
 * before, and no open MalSync record. The lookback starts at the later of one day ago and the end
 * of the latest MalSync record.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Handler;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;

public final class SyncMalfunctionTest extends MalfunctionComplianceTest implements ComplianceMonitor {
    private final Handler workerHandler;
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                SyncMalfunctionTest.this.checkAndRecord();
            } finally {
                Handler handler = SyncMalfunctionTest.this.workerHandler;
                // pollInterval is read only when the runnable runs, after the constructor has set
                // it, even though the field is declared below.
                repost(handler, this, SyncMalfunctionTest.this.pollInterval.getMillis());
            }
        }
    };
    private final Duration pollInterval;
    private final Duration violationThreshold;

    public SyncMalfunctionTest(IUserSession userSession, Handler workerHandler, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalSync, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.pollInterval = Duration.standardMinutes(5L);
        this.violationThreshold = Duration.standardMinutes(30L);
    }

    @Override
    public void isEldConnected() {
        setPolling(true);
        this.workerHandler.postDelayed(this.pollRunnable, this.pollInterval.getMillis());
    }

    @Override
    public void stop() {
        setPolling(false);
        this.workerHandler.removeCallbacks(this.pollRunnable);
    }

    @Override
    protected boolean isEligible() {
        // The null check on the active id comes before any call that unboxes it, and
        // short-circuiting stops there when it is null.
        if (this.getRegulationMode() == RegulationMode.ELD && this.getActiveTimestamp() != null && this.isStateActive() && this.getDevicePrefs().isVbusPreviouslyStarted()) {
            EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
            Long activeTimestamp = this.getActiveTimestamp();
            if (!malfunctionDao.hasOpenOfType(activeTimestamp.longValue(), EventType.MalSync)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isMalfunctionDetected(VbusData vbusData) {
        Duration syncingDuration = this.getSyncDuration();
        // Strictly longer, so exactly thirty minutes does not count.
        return syncingDuration.isLongerThan((ReadableDuration) this.violationThreshold);
    }

    // Total time within the last day covered by engine synchronization records
    private final Duration getSyncDuration() {
        DateTime instant = DateTime.now();
        DateTime beginTimestamp = instant.minus((ReadableDuration) Duration.standardDays(1L));
        EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
        Long activeTimestamp = this.getActiveTimestamp();
        EldMalfunction encMalfunction = malfunctionDao.findLatestByType(activeTimestamp.longValue(), EventType.MalSync);
        if ((encMalfunction != null ? encMalfunction.getEndTimestamp() : null) != null) {
            beginTimestamp = DateTimeExtensionsKt.maxDateTime(beginTimestamp, encMalfunction.getEndTimestamp());
        }

        EldMalfunctionDao rangeDao = this.getEldMalfunctionDbHelper();
        EventType eventType = EventType.SyncEngine;
        Long rangeAssetId = this.getActiveTimestamp();
        List<EldMalfunction> encList = rangeDao.findInRange(eventType, beginTimestamp, instant, rangeAssetId.longValue());
        Duration totalDuration = new Duration(0L);

        for (EldMalfunction malfunction : encList) {
            // Records that began before the window are clipped to its start; open records run
            // until now.
            DateTime start = DateTimeExtensionsKt.maxDateTime(beginTimestamp, malfunction.getBeginTimestamp());
            DateTime end = malfunction.getEndTimestamp();
            if (end == null) {
                end = instant;
            }

            // Example: records 09:00 to 09:20 and 14:00 to 14:15 add up to 35 minutes, which is
            // over thirty and detected.
            totalDuration = totalDuration.plus((ReadableDuration) new Duration((ReadableInstant) start, (ReadableInstant) end));
        }

        return totalDuration;
    }
}
