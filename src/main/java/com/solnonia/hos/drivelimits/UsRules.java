/*
 * Defines the US drive-limit sets as fixed DriveLimits values built once at class load and exposes
 * them in two groups through the INSTANCE singleton. The federal group holds eight sets, a
 * passenger and a property variant for each of four cycles, and the state group holds thirty-three
 * sets that set no cargo. Any setter a set does not call is left at whatever the builder holds by
 * default. Both getters return the same static arrays on every call, and nothing changes them
 * after static initialization.
 */
package com.solnonia.hos.drivelimits;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;

public final class UsRules {
    /**
     * This instance is created before the static fields below are initialized, which works because
     * the constructor reads none of them and the getters read the fields only when called.
     */
    public static final UsRules INSTANCE = new UsRules();

    private UsRules() {
    }

    /**
     * This property variant of the federal 60-hour cycle allows 11 drive and 14 elapsed hours per
     * shift, with a 10-hour shift reset, a 34-hour cycle reset and a gain time limit of 8. Unlike
     * its passenger twin, it sets no shift duty or short break limit.
     */
    private static final DriveLimits usSixtyHr7dayProperty = new DriveLimits.Builder()
        .setCycle(Cycle.US60hr7days)
        .setCargo(Cargo.PROPERTY)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .setGainTimeLimit(8)
        .build();

    /**
     * This set differs from the property set above in five values: cycle reset 24 instead of 34,
     * shift drive 10 instead of 11, elapsed 15 instead of 14, shift reset 8 instead of 10 and gain
     * time 10 instead of 8. It also adds a shift duty limit of 6 and a short break limit of 2.
     */
    private static final DriveLimits usSixtyHr7dayPassenger = new DriveLimits.Builder()
        .setCycle(Cycle.US60hr7days)
        .setCargo(Cargo.PASSENGER)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(24)
        .setShiftDriveLimit(10)
        .setShiftElapsedLimit(15)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(6)
        .setShortBreakLimit(2)
        .setGainTimeLimit(10)
        .build();

    /**
     * Its shift values equal the 60-hour property set, and only the cycle length of 8 days and the
     * duty limit of 70 change.
     */
    private static final DriveLimits us70hr8dayProperty = new DriveLimits.Builder()
        .setCycle(Cycle.US70hr8days)
        .setCargo(Cargo.PROPERTY)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .setGainTimeLimit(8)
        .build();

    /**
     * It matches the 60-hour passenger set except for the 8-day, 70-hour cycle.
     */
    private static final DriveLimits us70hr8dayPassenger = new DriveLimits.Builder()
        .setCycle(Cycle.US70hr8days)
        .setCargo(Cargo.PASSENGER)
        .setCycleDutyLimit(70)
        .setCycleDays(8)
        .setCycleResetLimit(24)
        .setShiftDriveLimit(10)
        .setShiftElapsedLimit(15)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(6)
        .setShortBreakLimit(2)
        .setGainTimeLimit(10)
        .build();

    /**
     * The Alaska sets raise the shift drive limit to 15 and the elapsed limit to 20, and unlike
     * the lower federal sets they set no gain time limit.
     */
    private static final DriveLimits alaska70hr7dayProperty = new DriveLimits.Builder()
        .setCycle(Cycle.Alaska70hr7days)
        .setCargo(Cargo.PROPERTY)
        .setCycleDays(7)
        .setCycleResetLimit(34)
        .setCycleDutyLimit(70)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setShiftResetLimit(10)
        .build();

    /**
     * Unlike the lower federal passenger sets, this set keeps the 34-hour cycle reset of its
     * property twin, while still lowering the shift reset to 8 and adding the shift duty and short
     * break limits.
     */
    private static final DriveLimits alaska70hr7dayPassenger = new DriveLimits.Builder()
        .setCycle(Cycle.Alaska70hr7days)
        .setCargo(Cargo.PASSENGER)
        .setCycleDays(7)
        .setCycleResetLimit(34)
        .setCycleDutyLimit(70)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(6)
        .setShortBreakLimit(2)
        .build();

    /**
     * As in the other federal pairs, the passenger set has an 8-hour shift reset and the property
     * set below has 10.
     */
    private static final DriveLimits alaska80hr8dayPassenger = new DriveLimits.Builder()
        .setCycle(Cycle.Alaska80hr8days)
        .setCargo(Cargo.PASSENGER)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(6)
        .setShortBreakLimit(2)
        .build();

    /**
     * It matches the 70-hour Alaska property set except for the 8-day, 80-hour cycle.
     */
    private static final DriveLimits alaska80hr8dayProperty = new DriveLimits.Builder()
        .setCycle(Cycle.Alaska80hr8days)
        .setCargo(Cargo.PROPERTY)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(15)
        .setShiftElapsedLimit(20)
        .setShiftResetLimit(10)
        .build();

    /**
     * Within each cycle pair the passenger entry precedes the property entry, and the pairs run
     * 60-hour, 70-hour, Alaska 70-hour, then Alaska 80-hour; callers walking the array see this
     * order.
     */
    private static final DriveLimits[] federalRules = {
        usSixtyHr7dayPassenger,
        usSixtyHr7dayProperty,
        us70hr8dayPassenger,
        us70hr8dayProperty,
        alaska70hr7dayPassenger,
        alaska70hr7dayProperty,
        alaska80hr8dayPassenger,
        alaska80hr8dayProperty
    };

    /**
     * The Alabama sets, like Texas, carry a shift duty limit of 2 with a short break limit of 2,
     * where the federal passenger sets use 6 with the same short break.
     */
    private static final DriveLimits alabama60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Alabama60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(10)
        .setShiftElapsedLimit(15)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(2)
        .setShortBreakLimit(2)
        .build();

    /**
     * It differs from the 60-hour Alabama set only in the 8-day, 70-hour cycle.
     */
    private static final DriveLimits alabama70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Alabama70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(10)
        .setShiftElapsedLimit(15)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(2)
        .setShortBreakLimit(2)
        .build();

    /**
     * This is the only California entry, with 12 drive and 16 elapsed hours per shift and a
     * 10-hour reset, and it has no 7-day counterpart here.
     */
    private static final DriveLimits california80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.California80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    /**
     * Florida, California, North Dakota and Wisconsin use the 12 and 16 shift pair with a 10-hour
     * reset, while Maryland, both Carolinas and Virginia use the same pair with an 8-hour reset.
     */
    private static final DriveLimits florida70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Florida70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits florida80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Florida80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    /**
     * Illinois, Massachusetts, Michigan, New Hampshire, New York, Pennsylvania, Tennessee and
     * Vermont copy the federal property shift values of 11 drive, 14 elapsed and a 10-hour reset,
     * on 60-hour 7-day and 70-hour 8-day cycles.
     */
    private static final DriveLimits illinois60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Illinois60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits illinois70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Illinois70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    /**
     * Maryland pairs a 70-hour 7-day cycle with an 80-hour 8-day one, as do Florida, both
     * Carolinas, Virginia and Wisconsin, instead of the 60 and 70 pairing.
     */
    private static final DriveLimits maryland70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Maryland70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits maryland80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Maryland80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits massachusetts60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Massachusetts60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits massachusetts70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Massachusetts70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    /**
     * The two Michigan sets are the only state entries that set a gain time limit, and their value
     * of 8 matches the federal property sets.
     */
    private static final DriveLimits michigan60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Michigan60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .setGainTimeLimit(8)
        .build();

    private static final DriveLimits michigan70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Michigan70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .setGainTimeLimit(8)
        .build();

    private static final DriveLimits newHampshire60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.NewHampshire60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits newHampshire70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.NewHampshire70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits newYork60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.NewYork60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits newYork70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.NewYork70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits northCarolina70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.NorthCarolina70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits northCarolina80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.NorthCarolina80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    /**
     * This is the only North Dakota entry, and it has no 8-day counterpart.
     */
    private static final DriveLimits northDakota70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.NorthDakota70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits pennsylvania60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Pennsylvania60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits pennsylvania70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Pennsylvania70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits southCarolina70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.SouthCarolina70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits southCarolina80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.SouthCarolina80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits tennessee60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Tennessee60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits tennessee70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Tennessee70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    /**
     * This is the only Texas entry and the only state set with a 12-hour drive limit paired with a
     * 15-hour elapsed limit; like Alabama, it adds a shift duty limit of 2 and a short break limit
     * of 2.
     */
    private static final DriveLimits texas70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Texas70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(15)
        .setShiftResetLimit(8)
        .setShiftDutyLimit(2)
        .setShortBreakLimit(2)
        .build();

    private static final DriveLimits vermont60hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Vermont60hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(60)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits vermont70hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Vermont70hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(11)
        .setShiftElapsedLimit(14)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits virginia70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Virginia70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits virginia80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Virginia80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(8)
        .build();

    private static final DriveLimits wisconsin70hr7day = new DriveLimits.Builder()
        .setCycle(Cycle.Wisconsin70hr7days)
        .setCycleDays(7)
        .setCycleDutyLimit(70)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    private static final DriveLimits wisconsin80hr8day = new DriveLimits.Builder()
        .setCycle(Cycle.Wisconsin80hr8days)
        .setCycleDays(8)
        .setCycleDutyLimit(80)
        .setCycleResetLimit(34)
        .setShiftDriveLimit(12)
        .setShiftElapsedLimit(16)
        .setShiftResetLimit(10)
        .build();

    /**
     * Entries are grouped by state in alphabetical order, with the shorter cycle before the longer
     * within each state; the C-style brackets declare the same type as DriveLimits[].
     */
    private static final DriveLimits stateRules[] = {
        alabama60hr7day,
        alabama70hr8day,
        california80hr8day,
        florida70hr7day,
        florida80hr8day,
        illinois60hr7day,
        illinois70hr8day,
        maryland70hr7day,
        maryland80hr8day,
        massachusetts60hr7day,
        massachusetts70hr8day,
        michigan60hr7day,
        michigan70hr8day,
        newHampshire60hr7day,
        newHampshire70hr8day,
        newYork60hr7day,
        newYork70hr8day,
        northCarolina70hr7day,
        northCarolina80hr8day,
        northDakota70hr7day,
        pennsylvania60hr7day,
        pennsylvania70hr8day,
        southCarolina70hr7day,
        southCarolina80hr8day,
        tennessee60hr7day,
        tennessee70hr8day,
        texas70hr7day,
        vermont60hr7day,
        vermont70hr8day,
        virginia70hr7day,
        virginia80hr8day,
        wisconsin70hr7day,
        wisconsin80hr8day
    };

    /**
     * Returns the static federal array itself, in the order listed above.
     */
    public final DriveLimits[] getFederalRules() {
        return federalRules;
    }

    /**
     * Returns the static state array itself, in the order listed above.
     */
    public final DriveLimits[] getStateRules() {
        return stateRules;
    }
}
