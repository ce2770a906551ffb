/*
 * Builds limit sets from DriveLimits.factory for a cycle and a cargo and checks the durations and
 * cycle-day counts they return. Getters that take a daily receive a proxy from daily(), which
 * reports only the exception set, property cargo and the given cycle, so those per-day values can
 * change only with the cycle and the exceptions. The tests cover the US 70- and 60-hour cycles,
 * Alaska by cargo, two exceptions and a Canada cycle.
 */
package com.solnonia.hos.drivelimits;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.lang.reflect.Proxy;
import java.util.EnumSet;

import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The limits the HOS rules check against: US 11/14-hour shift, 60/70-hour cycle, 34-hour reset,
 * 30-minute break, a Canada cycle and an exemption that extends them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveLimitsTest {

    /**
     * Varargs exceptions go into an EnumSet, so a repeated exception counts once and none gives an
     * empty set.
     */
    static IDriverDaily daily(Cycle cycle, HosException... exceptions) {
        EnumSet<HosException> set = EnumSet.noneOf(HosException.class);
        for (HosException e : exceptions) set.add(e);
        return (IDriverDaily) Proxy.newProxyInstance(IDriverDaily.class.getClassLoader(), new Class[]{IDriverDaily.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getExceptions": return set;
                case "getCargo": return Cargo.PROPERTY;
                case "getCycle": return cycle;
            }
            // Every other method returns false, 0, 0L or 0.0 for those primitive return types, so
            // unboxing the handler's result does not fail; any other return type gets null.
            Class<?> t = m.getReturnType();
            if (t == boolean.class) return false;
            if (t == int.class) return 0;
            if (t == long.class) return 0L;
            return t == double.class ? (Object) 0.0 : null;
        });
    }

    @Test
    public void usSeventyHourPropertyCycle() {
        IDriverDaily d = daily(Cycle.US70hr8days);
        // The factory picks the limit set from the cycle and cargo; the daily passed to the
        // getters below must carry the same cycle.
        IDriveLimits limits = DriveLimits.factory.create(Cycle.US70hr8days, Cargo.PROPERTY);
        assertEquals(Duration.standardHours(11), limits.getDailyOnDutyLimit(d));   // driving in a shift
        assertEquals(Duration.standardHours(14), limits.getRestLimit(d));          // shift window
        assertEquals(Duration.standardHours(10), limits.getCycleLimit());          // off duty that resets the shift
        assertEquals(Duration.standardHours(70), limits.getBreakLimit());          // on duty in the cycle
        // The cycle length is read through getDays(), so 8 here means eight days, not hours.
        assertEquals(8, limits.getCycleDays().getDays());
        assertEquals(Duration.standardHours(34), limits.getDailyDriveLimit(d));    // cycle reset
        assertEquals(Duration.standardMinutes(30), limits.getWeeklyLimit());       // break
        assertEquals(Duration.standardHours(8), limits.getReserveLimit());         // driving before the break
    }

    @Test
    public void usSixtyHourCycle() {
        IDriveLimits limits = DriveLimits.factory.create(Cycle.US60hr7days, Cargo.PROPERTY);
        assertEquals(Duration.standardHours(60), limits.getBreakLimit());
        assertEquals(7, limits.getCycleDays().getDays());
    }

    @Test
    public void alaskaShiftResetByCargo() {
        // Alaska: 10 hours off for property, 8 for passenger, on either cycle
        for (Cycle cycle : new Cycle[]{Cycle.Alaska70hr7days, Cycle.Alaska80hr8days}) {
            // Both Alaska cycles give the same value, so this limit depends only on the cargo.
            assertEquals(Duration.standardHours(10), DriveLimits.factory.create(cycle, Cargo.PROPERTY).getCycleLimit());
            assertEquals(Duration.standardHours(8), DriveLimits.factory.create(cycle, Cargo.PASSENGER).getCycleLimit());
        }
    }

    @Test
    public void exemptionsExtendTheShift() {
        IDriveLimits limits = DriveLimits.factory.create(Cycle.US70hr8days, Cargo.PROPERTY);
        // Each daily carries a single exception, so each check shows that exception alone: 11
        // hours becomes 13, and 14 becomes 16 on the next line.
        assertEquals(Duration.standardHours(13), limits.getDailyOnDutyLimit(daily(Cycle.US70hr8days, HosException.AdverseDrivingConditions)));
        assertEquals(Duration.standardHours(16), limits.getRestLimit(daily(Cycle.US70hr8days, HosException.DrivingWindow16Hour)));
    }

    @Test
    public void canadaCycleOneSouth() {
        IDriverDaily d = daily(Cycle.Can70hr7daysSouth);
        IDriveLimits limits = DriveLimits.factory.create(Cycle.Can70hr7daysSouth, Cargo.PROPERTY);
        assertEquals(Duration.standardHours(70), limits.getBreakLimit());
        assertEquals(7, limits.getCycleDays().getDays());
        // The Canada daily limits are read through getShiftLimit and getOffDutyLimit, not the
        // getters used for the US cycle.
        assertEquals(Duration.standardHours(13), limits.getShiftLimit(d));    // daily driving
        assertEquals(Duration.standardHours(14), limits.getOffDutyLimit(d));  // daily on duty
        // The same getter that gave 34 for the US 70-hour cycle gives 36 here.
        assertEquals(Duration.standardHours(36), limits.getDailyDriveLimit(d));
    }
}
