/*
 * Periodic monitor that checks free space on the device's data partition once an hour. It records
 * a MalRecord malfunction when that space drops below 500 MB. isEldConnected, the start method
 * here, sets the polling flag and schedules the first check one interval later. Each run reposts
 * itself through repost, and stop clears the flag and removes any pending run. Eligibility also
 * requires that no MalRecord is already open for the selected asset id, so an open storage
 * malfunction is not recorded again.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import java.io.File;

import org.joda.time.Duration;

public final class StorageMalfunctionTest extends MalfunctionComplianceTest implements ComplianceMonitor {
    public static final Companion Companion = new Companion();
    /**
     * One hour, which is 3,600,000 milliseconds, both before the first check and between checks.
     */
    private static final Duration CHECK_INTERVAL = Duration.standardHours(1L);
    private static long kilobyte;
    private static long megabyte;
    private static final long gigabyte;
    private static long lowStorageThresholdBytes;
    private final Runnable periodicRunnable;
    private final Handler workerHandler;

    public static final class Companion {
        private Companion() {
        }
    }

    public StorageMalfunctionTest(IUserSession iUserSession, Handler handler, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences vtDevicePreferences) {
        super(iUserSession, EventType.MalRecord, eldMalfunctionDao, vtDevicePreferences);
        this.workerHandler = handler;
        // Runs the check and reschedules itself one interval later.
        this.periodicRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    StorageMalfunctionTest.this.checkAndRecord();
                } finally {
                    // Being in finally, the repost runs whether or not the check throws. It does
                    // nothing once stop has cleared the flag.
                    repost(workerHandler, this, CHECK_INTERVAL.getMillis());
                }
            }
        };
    }

    @Override
    public void isEldConnected() {
        // The flag is set before the first post so that the first run's repost goes through.
        setPolling(true);
        this.workerHandler.postDelayed(this.periodicRunnable, CHECK_INTERVAL.getMillis());
    }

    @Override
    public void stop() {
        setPolling(false);
        // Clearing the flag first means a run already in progress will not queue itself again
        // after these callbacks are removed.
        this.workerHandler.removeCallbacks(this.periodicRunnable);
    }

    @Override
    protected boolean isEligible() {
        if (!super.isEligible()) {
            return false;
        }
        EldMalfunctionDao eldMalfunctionDbHelper = getEldMalfunctionDbHelper();
        Long activeTimestamp = getActiveTimestamp();
        // A low-storage malfunction is recorded again only after the open MalRecord for this asset
        // id is no longer open.
        return !eldMalfunctionDbHelper.hasOpenOfType(activeTimestamp.longValue(), EventType.MalRecord);
    }

    // Reports a malfunction when free space on the data partition falls below the threshold.
    @Override
    protected boolean isMalfunctionDetected(VbusData vbusData) {
        File dataDirectory = Environment.getDataDirectory();
        String absolutePath = dataDirectory.getAbsolutePath();
        // For example, 400 MB free is 419,430,400 bytes, which is below the 524,288,000-byte
        // threshold, so a malfunction is detected.
        return new StatFs(absolutePath).getFreeBytes() < lowStorageThresholdBytes;
    }

    static {
        // Base 1024, which gives a megabyte of 1,048,576 bytes and a threshold of 500 × 1,048,576
        // = 524,288,000 bytes.
        long unit = 1024;
        kilobyte = unit;
        megabyte = unit * unit;
        gigabyte = unit * megabyte;
        lowStorageThresholdBytes = megabyte * 500;
    }
}
