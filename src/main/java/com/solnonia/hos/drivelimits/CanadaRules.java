/*
 * Holds the Canadian drive-limit sets as fixed DriveLimits values built once at class load. They
 * are handed out in two groups through the INSTANCE singleton: four standard cycles and a
 * one-entry Alberta group. Nothing changes the sets after static initialization, and both getters
 * return the same static arrays on each call.
 */
package com.solnonia.hos.drivelimits;

import com.solnonia.hos.model.impl.Cycle;

public final class CanadaRules {
    /**
     * This instance is created before the static fields below are set, which works because the
     * constructor reads none of them and the getters read the fields only when called.
     */
    public static final CanadaRules INSTANCE = new CanadaRules();

    private CanadaRules() {
    }

    private static final DriveLimits can70hr7daySouth = new DriveLimits.Builder()
        .setCycle(Cycle.Can70hr7daysSouth)
        .setCanDailyDriveLimit(13)
        .setCanDailyOffDutyLimit(10)
        .setCanDailyDutyLimit(14)
        .setShiftDriveLimit(13)
        .setShiftElapsedLimit(16)
        .setCanShiftDutyLimit(14)
        .setShiftResetLimit(8)
        .setCycleDutyLimit(70)
        .setCycleDays(7)
        .setCycleResetLimit(36)
        .build();

    /**
     * Its daily and shift limits equal the 70-hour south set, and only the 14-day cycle fields
     * differ; its cycle gain time of 70 matches the 7-day south duty limit.
     */
    private static final DriveLimits can120hr14daySouth = new DriveLimits.Builder()
        .setCycle(Cycle.Can120hr14daysSouth)
        .setCanDailyDriveLimit(13)
        .setCanDailyOffDutyLimit(10)
        .setCanDailyDutyLimit(14)
        .setShiftDriveLimit(13)
        .setShiftElapsedLimit(16)
        .setCanShiftDutyLimit(14)
        .setShiftResetLimit(8)
        .setCycleDutyLimit(120)
        .setCycleDays(14)
        .setCycleResetLimit(72)
        .setCycleGainTime(70)
        .build();

    private static final DriveLimits can80hr7dayNorth = new DriveLimits.Builder()
        .setCycle(Cycle.Can80hr7daysNorth)
        .setCanDailyDriveLimit(15)
        .setCanDailyOffDutyLimit(8)
        .setCanDailyDutyLimit(18)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setCanShiftDutyLimit(18)
        .setShiftResetLimit(8)
        .setCycleDutyLimit(80)
        .setCycleDays(7)
        .setCycleResetLimit(36)
        .build();

    /**
     * Its cycle gain time of 80 matches the 7-day north duty limit, as the south pair does with
     * 70.
     */
    private static final DriveLimits can120hr14dayNorth = new DriveLimits.Builder()
        .setCycle(Cycle.Can120hr14daysNorth)
        .setCanDailyDriveLimit(15)
        .setCanDailyOffDutyLimit(8)
        .setCanDailyDutyLimit(18)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setCanShiftDutyLimit(18)
        .setShiftResetLimit(8)
        .setCycleDutyLimit(120)
        .setCycleDays(14)
        .setCycleResetLimit(72)
        .setCycleGainTime(80)
        .build();

    /**
     * Static initializers run in textual order, so these arrays must stay below the entries they
     * list.
     */
    private static final DriveLimits[] standardRules = {
        can70hr7daySouth,
        can120hr14daySouth,
        can80hr7dayNorth,
        can120hr14dayNorth
    };

    /**
     * The cycle duty limit of 168 equals 7 days times 24 hours, and the daily drive and duty
     * limits of 24 each cover a whole day.
     */
    private static final DriveLimits albertaRule = new DriveLimits.Builder()
        .setCycle(Cycle.Alberta)
        .setCanDailyDriveLimit(24)
        .setCanDailyOffDutyLimit(8)
        .setCanDailyDutyLimit(24)
        .setShiftDriveLimit(13)
        .setShiftElapsedLimit(15)
        .setCanShiftDutyLimit(15)
        .setShiftResetLimit(8)
        .setCycleDutyLimit(168)
        .setCycleResetLimit(0)
        .setCycleDays(7)
        .build();

    private static final DriveLimits[] albertaRules = {albertaRule};

    /**
     * Returns the static array itself, with the two south sets before the two north sets.
     */
    public final DriveLimits[] getStandardRules() {
        return standardRules;
    }

    public final DriveLimits[] getAlbertaRules() {
        return albertaRules;
    }
}
