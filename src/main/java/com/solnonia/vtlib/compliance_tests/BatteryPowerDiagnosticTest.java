/*
 * Watches Android battery-changed broadcasts and, on the worker handler, records whether the
 * battery is low and whether it is charging or full. On each broadcast with a non-null active id,
 * it opens or closes a TabletNotCharging record. It then either turns the open DiagPower and
 * MalPower records into saved events while charging, or runs the inherited check otherwise.
 * isMalfunctionDetected reads the two flags the receiver writes, and firstRun starts true, so
 * nothing is detected before the first broadcast arrives. isEldConnected registers the receiver
 * and stop unregisters it; Android rejects unregistering a receiver that was never registered, so
 * stop should follow isEldConnected.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import org.joda.time.DateTime;

public final class BatteryPowerDiagnosticTest extends MalfunctionComplianceTest implements ComplianceMonitor {
    public static final BatteryHelper companion = new BatteryHelper();
    /**
     * Fraction of full charge below which the battery counts as low in normal mode.
     */
    private static final double lowBatteryThreshold = 0.15D;
    /**
     * In debug mode any level under a full scale counts as low, so the low-battery path can be
     * exercised without draining the tablet.
     */
    private static final double debugBatteryThreshold = 1.0D;

    private final Handler workerHandler;
    private final EventFactory eventFactory;
    /**
     * Starts true and is then overwritten with the charging-or-full result of each broadcast;
     * while true, nothing is detected and no TabletNotCharging record is created.
     */
    private boolean firstRun;
    private boolean lowBattery;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent batteryStatus) {
            // Posting moves the database work and flag updates onto the worker handler's thread,
            // which is also where the polling tests in this package run their checks.
            BatteryPowerDiagnosticTest.this.workerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Both flags must be set before evaluateMalfunction and checkAndRecord run,
                    // because both read them.
                    BatteryPowerDiagnosticTest.this.lowBattery = BatteryPowerDiagnosticTest.this.isBatteryBelowThreshold(batteryStatus);
                    BatteryPowerDiagnosticTest.this.firstRun = BatteryPowerDiagnosticTest.this.isChargingStatus(batteryStatus);
                    // Used below as the vehicle asset id; when it is null the flags are still
                    // updated but no record or event is touched.
                    Long activeTimestamp = BatteryPowerDiagnosticTest.this.getActiveTimestamp();
                    if (activeTimestamp != null) {
                        BatteryPowerDiagnosticTest.this.evaluateMalfunction(activeTimestamp);
                        // While charging, hand the open power records to the event factory instead of testing
                        if (BatteryPowerDiagnosticTest.this.firstRun) {
                            BatteryPowerDiagnosticTest.this.recordDiagPowerEvents(activeTimestamp);
                        } else {
                            BatteryPowerDiagnosticTest.this.checkAndRecord();
                        }
                    }
                }
            });
        }
    };

    public static final class BatteryHelper {
        private BatteryHelper() {
        }
    }

    public BatteryPowerDiagnosticTest(IUserSession userSession, Handler workerHandler, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory, VtDevicePreferences devicePrefs) {
        super(userSession, EventType.DiagPower, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.eventFactory = eventFactory;
        this.firstRun = true;
    }

    @Override
    public void isEldConnected() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering, not only on the next change.
        this.getContext().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void stop() {
        this.getContext().unregisterReceiver(this.batteryReceiver);
    }

    @Override
    protected boolean isEligible() {
        // Only the receiver path reaches this with a non-null active id already checked; an open
        // MalPower record for that id blocks the test.
        if (super.isEligible() && this.isStateActive()) {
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
        boolean detected = false;
        // Needs a broadcast that reported neither charging nor full, together with a low level.
        if (!this.firstRun && this.lowBattery) {
            EldMalfunctionDao malfunctionDao = this.getEldMalfunctionDbHelper();
            Long activeTimestamp = this.getActiveTimestamp();
            // Also skipped when a DiagPower record is already open or the session says the power
            // diagnostic was cleared.
            if (!malfunctionDao.hasOpenOfType(activeTimestamp.longValue(), EventType.DiagPower) && !this.getUserSession().isHasClearedPowerComplianceDiagnostic()) {
                detected = true;
            }
        }

        return detected;
    }

    private final boolean isChargingStatus(Intent batteryStatus) {
        int chargeStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts like charging, so a plugged-in tablet at 100% still takes the
        // event-recording branch.
        return chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    private final boolean isBatteryBelowThreshold(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 10 on scale 100 gives 0.10, which is low in both modes; level 20 gives
        // 0.20, low only in debug mode.
        double lowPower = (double) level / (double) scale;
        return this.getDevicePrefs().isDebugMode() ? lowPower < debugBatteryThreshold : lowPower < lowBatteryThreshold;
    }

    private final void evaluateMalfunction(long vehicleAssetId) {
        // The latest record is read first so that at most one TabletNotCharging record is open at
        // a time.
        EldMalfunction malfunction = this.getEldMalfunctionDbHelper().findLatestByType(vehicleAssetId, EventType.TabletNotCharging);
        if (this.isEligible() && !this.firstRun && this.lowBattery) {
            // A new record is opened only when none exists or the latest is already closed.
            if (malfunction == null || malfunction.getEndTimestamp() != null) {
                this.createMalfunction(vehicleAssetId);
            }
        } else if (malfunction != null && malfunction.getEndTimestamp() == null) {
            this.updateMalfunction(malfunction);
        }
    }

    private final void createMalfunction(long vehicleAssetId) {
        // The record begins at the current time and has no end until updateMalfunction closes it.
        EldMalfunction.Builder builder = new EldMalfunction.Builder()
                .withBeginTimestamp(DateTime.now())
                .withDescription(EventType.TabletNotCharging.getDescription())
                .withEventType(EventType.TabletNotCharging)
                .withUserServerId(this.getUserPreferenceUtil().getUserServerId())
                .withVehicleAssetId(vehicleAssetId)
                .withRestState(RestState.DIRTY);
        this.getEldMalfunctionDbHelper().insert(builder.build());
    }

    private final void updateMalfunction(EldMalfunction malfunction) {
        // Copies the existing record and only sets its end timestamp to now before writing it
        // back.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(malfunction);
        builder.withEndTimestamp(DateTime.now());
        this.getEldMalfunctionDbHelper().update(builder.build());
    }

    private final void recordDiagPowerEvents(long activeTimestamp) {
        // Each open DiagPower or MalPower record for the id yields one event stamped now, saved
        // right away.
        for (EldMalfunction malfunction : this.getEldMalfunctionDbHelper().findOpenByTypes(activeTimestamp, EventType.DiagPower, EventType.MalPower)) {
            this.eventFactory.createMalfunctionEvent(this.getUserSession(), this.getVbusData(), malfunction, DateTime.now()).save();
        }
    }
}
