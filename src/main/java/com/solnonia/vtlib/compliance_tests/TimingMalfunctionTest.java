/*
 * Compares a GPS timestamp with the mobile device's timestamp and reports a MalTime malfunction
 * when they differ by more than the limit given at construction. Unlike the other tests it has no
 * polling and no start or stop; the timestamps are final, so each comparison needs its own
 * instance. It is eligible when the superclass allows it and no MalTime record is open for the
 * active id.
 */
package com.solnonia.vtlib.compliance_tests;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;

public final class TimingMalfunctionTest extends MalfunctionComplianceTest {
    private final DateTime gpsTimestamp;
    private final DateTime mobileDeviceTimestamp;
    private final Duration timingComplianceLimit;

    public TimingMalfunctionTest(IUserSession userSession, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DateTime gpsTimestamp, DateTime mobileDeviceTimestamp, Duration timingComplianceLimit) {
        super(userSession, EventType.MalTime, eldMalfunctionDbHelper, devicePrefs);
        this.gpsTimestamp = gpsTimestamp;
        this.mobileDeviceTimestamp = mobileDeviceTimestamp;
        this.timingComplianceLimit = timingComplianceLimit;
    }

    @Override
    protected boolean isEligible() {
        if (super.isEligible()) {
            EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
            Long activeTimestamp = this.getActiveTimestamp();
            // An open MalTime record for the active id blocks a second report.
            if (!malfunctionDao.hasOpenOfType(activeTimestamp.longValue(), EventType.MalTime)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isMalfunctionDetected(VbusData vbusData) {
        // Ordering the two timestamps with min and max keeps the duration non-negative whichever
        // clock is ahead.
        DateTime start = DateTimeExtensionsKt.minDateTime(this.mobileDeviceTimestamp, this.gpsTimestamp);
        DateTime end = DateTimeExtensionsKt.maxDateTime(this.mobileDeviceTimestamp, this.gpsTimestamp);
        Duration timeDrift = new Duration((ReadableInstant) start, (ReadableInstant) end);
        // Example: GPS at 12:00:00, device at 12:00:45 and a 30 second limit give a 45 second
        // drift, which is detected; a drift equal to the limit is not.
        return timeDrift.compareTo((ReadableDuration) this.timingComplianceLimit) > 0;
    }
}
