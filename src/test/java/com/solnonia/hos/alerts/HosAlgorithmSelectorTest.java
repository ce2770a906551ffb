/*
 * Builds an IHosAlgorithm through HosAlgorithmSelector from stubbed preferences, session and daily
 * cache, together with the running application's own helpers. It feeds in hand-made event
 * histories dated a few days before today, then checks the rule violations attached to each event
 * and the remaining spans the algorithm reports. stub answers interface calls from name/value
 * pairs, event makes an active event of driver origin, algorithm wires these together, and
 * violations reads an event's calculated rule types. The last test instead runs the launched app
 * through DashboardRun and counts violation records at the server before and after a change of
 * country.
 */
package com.solnonia.hos.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.DriverHistory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Job 17: the algorithm the app builds through HosAlgorithmSelector over a driver's history of several days.
 */
@RunWith(RobolectricTestRunner.class)
public class HosAlgorithmSelectorTest {
    /**
     * Midnight today in the JVM's default zone; every history is laid out relative to it, so its
     * events are always a few days old.
     */
    private final DateTime today = LocalDate.now().toDateTimeAtStartOfDay();

    static <T> T stub(Class<T> type, Object... answers) {
        // Answers are read as name/value pairs at even and odd positions, and the first pair whose
        // name matches the called method wins. For example, stub(IUserSession.class,
        // "getUserPreferences", prefs) returns prefs for that call. Unmatched methods get false
        // for boolean, zero for int, long and double, and null otherwise.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            for (int i = 0; i < answers.length; i += 2) if (answers[i].equals(m.getName())) return answers[i + 1];
            Class<?> t = m.getReturnType();
            if (t == boolean.class) return false;
            if (t == int.class) return 0;
            if (t == long.class) return 0L;
            return t == double.class ? (Object) 0.0 : null;
        }));
    }

    /**
     * Every event built here is Active and of Driver origin; only its type and time vary.
     */
    static IDriverHistory event(EventType type, DateTime at) {
        DriverHistory.Builder b = new DriverHistory.Builder();
        b.setEventType(type);
        b.setEventTime(at);
        b.setRecordStatus(RecordStatus.Active);
        b.setRecordOrigin(RecordOrigin.Driver);
        return b.build();
    }

    /** The algorithm for this country's cycle, with these exceptions on every day, over these events. */
    static IHosAlgorithm algorithm(Country country, Cycle cycle, List<IDriverHistory> history, HosException... exceptions) {
        // Booleans not listed here, which is all of them but the reset, answer false through
        // stub's defaults.
        IUserPreferenceUtil prefs = stub(IUserPreferenceUtil.class, "getBreakDuration", Duration.standardMinutes(30),
                "getCountry", country, "isCycleResetUsed", true);   // the 34-hour reset in use, as by default
        IUserSession session = stub(IUserSession.class, "getUserPreferences", prefs);
        // Every call on the cache, whatever the method, builds a new daily for the LocalDate
        // passed as its first argument. Each has a midnight start, the same cycle as primary and
        // secondary, property cargo and the given exceptions, so every day of the history sees the
        // same settings.
        IDriverDailyCache dailies = (IDriverDailyCache) Proxy.newProxyInstance(IDriverDailyCache.class.getClassLoader(), new Class[]{IDriverDailyCache.class}, (p, m, a) -> {
            DriverDaily daily = new DriverDaily();
            daily.setLogDate((LocalDate) a[0]);
            daily.setStartLocalTime(LocalTime.MIDNIGHT);
            daily.setCycle(cycle);
            daily.setSecondaryCycle(cycle);
            daily.setCargo(Cargo.PROPERTY);
            EnumSet<HosException> set = EnumSet.noneOf(HosException.class);
            for (HosException e : exceptions) set.add(e);
            daily.setExceptions(set);
            return daily;
        });
        // The DB helper, daily manager and device preferences come from the running Robolectric
        // application; only the preferences, session and dailies are stubbed.
        AppComponent graph = ((VtApplication) RuntimeEnvironment.getApplication()).getAppComponent();
        HosAlgorithmSelector selector = new HosAlgorithmSelector(graph.getDriverCalcDbHelper(), dailies, graph.getDriverDailyManager(), session, graph.getDevicePreferences());
        // The Canada and adverse-conditions tests read violations right after algorithm returns,
        // so building the algorithm here is enough to attach them to the events.
        IHosAlgorithm alg = selector.createAlgorithm(country, history);
        alg.setCurrentTime(new DateTime(0));
        return alg;
    }

    /**
     * A TreeSet keeps each rule type once, in a stable order, so the sets compare and print the
     * same each run.
     */
    static Set<DrivingRuleType> violations(IDriverHistory h) {
        Set<DrivingRuleType> types = new TreeSet<>();
        for (IDriverViolation v : h.getCalc().getViolations()) types.add(v.getDrivingRuleType());
        return types;
    }

    @Test
    public void overDrivenDayThenResetShiftLeavesTheNextDayItsClocks() {
        // Day A: on duty at 06:00 three days ago, driving 07:00 to 19:00 (12 h), then off until
        // 08:00 on day B (13 h). Day B: driving 08:00 to 10:00.
        DateTime dayA = today.minusDays(3).plusHours(6), dayB = today.minusDays(2).plusHours(8);
        List<IDriverHistory> history = new ArrayList<>();
        history.add(event(EventType.OnDuty, dayA));
        IDriverHistory driving = event(EventType.Driving, dayA.plusHours(1));
        history.add(driving);
        history.add(event(EventType.OffDuty, dayA.plusHours(13)));
        history.add(event(EventType.Driving, dayB));
        history.add(event(EventType.OffDuty, dayB.plusHours(2)));

        IHosAlgorithm alg = algorithm(Country.USA, Cycle.US70hr8days, history);
        // later is 11:00 on day B, an hour after the last driving ends.
        DateTime later = dayB.plusHours(3);
        IDriverDaily daily = alg.getDailyAt(later);

        // 12 hours at the wheel: over the 11-hour limit, and 8 hours without the 30-minute break
        Set<DrivingRuleType> found = violations(driving);
        assertTrue(found.toString(), found.contains(DrivingRuleType.SHIFT_DRIVE_HOURS));
        assertTrue(found.toString(), found.contains(DrivingRuleType.BREAK_DRIVE_HOURS));
        // the record's violation is the earliest in force: the break, due 8 hours into the shift
        assertEquals(dayA.plusHours(8), driving.getViolation().getTimestamp());
        // an hour after day B's driving: 13 hours off made a new shift, 11 - 2 hours of driving and
        // 14 - 3 hours of its window left (each record counted once); the 70-hour cycle counts all
        // 15 hours on duty; a day later 10 hours off have reset the shift
        assertEquals(Duration.standardHours(9), alg.getOnDutySpan(later, daily).getLeft());
        // Here getOnDutySpan carries the driving limit (11 - 2 = 9 h), getOffDutySpan the 14-hour
        // window (14 - 3 = 11 h) and getDrivingSpan the cycle (70 - 15 = 55 h).
        assertEquals(Duration.standardHours(11), alg.getOffDutySpan(later, daily).getLeft());
        assertEquals(Duration.standardHours(55), alg.getDrivingSpan(later, daily).getLeft());
        // 11:00 the next day follows 25 hours off, so the remainder is a full 11 h again.
        assertEquals(Duration.standardHours(11), alg.getOnDutySpan(later.plusDays(1), alg.getDailyAt(later.plusDays(1))).getLeft());
    }

    /** Six days of 10 hours on duty, then a 13-hour day with driving at its end, then 35 hours off. */
    private List<IDriverHistory> busyWeek() {
        // Days 9 to 4 before today: on duty at 06:00, driving at 08:00, off at 16:00. That is 10 h
        // on duty each day, 60 h in all.
        List<IDriverHistory> history = new ArrayList<>();
        for (int d = 9; d >= 4; d--) {
            DateTime day = today.minusDays(d).plusHours(6);
            history.add(event(EventType.OnDuty, day));
            history.add(event(EventType.Driving, day.plusHours(2)));
            history.add(event(EventType.OffDuty, day.plusHours(10)));
        }
        // Day 7, three days ago: on duty at 06:00, driving 19:00 to 21:00. Then 35 h off until
        // 08:00 yesterday, one hour of driving, and off at 09:00.
        DateTime day7 = today.minusDays(3).plusHours(6);
        history.add(event(EventType.OnDuty, day7));
        history.add(event(EventType.Driving, day7.plusHours(13)));
        history.add(event(EventType.OffDuty, day7.plusHours(15)));
        history.add(event(EventType.Driving, day7.plusHours(50)));
        history.add(event(EventType.OffDuty, day7.plusHours(51)));
        return history;
    }

    @Test
    public void usFourteenHourWindowSixtyHourCycleAndThirtyFourHourReset() {
        List<IDriverHistory> history = busyWeek();
        IHosAlgorithm alg = algorithm(Country.USA, Cycle.US60hr7days, history);
        // day 7: 60 hours already on duty in the cycle, driving past 14 hours since the shift began
        // and 13 hours on duty without a 30-minute break; 2 hours of driving stay within 11
        IDriverHistory late = history.get(history.size() - 4);
        assertEquals(EnumSet.of(DrivingRuleType.SHIFT_ELAPSED_HOURS, DrivingRuleType.CYCLE_DUTY_HOURS,
                DrivingRuleType.BREAK_DRIVE_HOURS), violations(late));
        // 35 hours off restarted the cycle: only the last hour counts
        DateTime after = today.minusDays(3).plusHours(58);
        assertEquals(Duration.standardHours(59), alg.getDrivingSpan(after, alg.getDailyAt(after)).getLeft());
        assertTrue(violations(history.get(history.size() - 2)).isEmpty());
    }

    @Test
    public void canadaCycleOneAllowsSeventyHoursInSevenDays() {
        List<IDriverHistory> history = busyWeek();
        // The returned algorithm is not kept; building it fills the events' violations under the
        // Canadian 70-hour cycle.
        algorithm(Country.Canada, Cycle.Can70hr7daysSouth, history);
        // 73 hours on duty in 7 days when the day-7 driving starts
        assertTrue(violations(history.get(history.size() - 4)).toString(),
                violations(history.get(history.size() - 4)).contains(DrivingRuleType.CAN_CYCLE1_DUTY_HOURS));
    }

    @Test
    public void adverseDrivingConditionsAllowTwoMoreHours() {
        DateTime day = today.minusDays(2).plusHours(6);
        List<IDriverHistory> history = new ArrayList<>();
        // Driving 06:00 to 18:00 two days ago, 30 minutes off, then driving again 18:30 to 19:00.
        history.add(event(EventType.Driving, day));
        history.add(event(EventType.OffDuty, day.plusHours(12)));
        history.add(event(EventType.Driving, day.plusHours(12).plusMinutes(30)));
        history.add(event(EventType.OffDuty, day.plusHours(13)));
        algorithm(Country.USA, Cycle.US70hr8days, history, HosException.AdverseDrivingConditions);
        // 12.5 hours of driving is within 11 + 2
        assertTrue(violations(history.get(2)).toString(), !violations(history.get(2)).contains(DrivingRuleType.SHIFT_DRIVE_HOURS));
    }

    /** The violation records at the server that carry this rule. */
    static int recordsAtServer(DashboardRun run, DrivingRuleType rule) throws Exception {
        // Looks for the quoted rule name anywhere in a record's JSON text, so a record counts once
        // however many fields name the rule.
        int found = 0;
        for (JsonElement calc : JsonParser.parseString(run.app.server.records("api/v2/driver-calcs")).getAsJsonArray())
            if (calc.toString().contains('"' + rule.name() + '"')) found++;
        return found;
    }

    /** From the launched app: 12 hours of driving, sent by the driver's other device; the app's calculation uploads the violation record once,
     *  and a change of cycle replaces the records at the server. */
    @Test
    public void violationRecordReachesTheServerOnce() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            DateTime now = DateTime.now();
            // Type/time pairs: off duty from 40 h ago, then driving from 14 h to 2 h ago, 12 hours
            // at the wheel.
            run.sendHistory(EventType.OffDuty, now.minusHours(40), EventType.Driving, now.minusHours(14), EventType.OffDuty, now.minusHours(2));
            // Each pass moves the shadow clock a minute and lets the app run 500 ms, until a
            // SHIFT_DRIVE_HOURS record is at the server or 60 s pass.
            for (long end = System.currentTimeMillis() + 60_000; recordsAtServer(run, DrivingRuleType.SHIFT_DRIVE_HOURS) == 0 && System.currentTimeMillis() < end; ) {
                ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1)); // the recalculation runs every minute
                run.app.settle(500);
            }
            // A manual refresh and full sync follow the upload; the count must still be one
            // afterwards.
            shadowOf(run.app.drawer).clickMenuItem(R.id.menu_refresh);
            run.app.awaitSync();

            assertEquals(1, recordsAtServer(run, DrivingRuleType.SHIFT_DRIVE_HOURS));
            // the driver picks Canada's cycle 1 on the dashboard and taps Refresh once the app has sent its recalculation
            String usRecords = run.app.server.records("api/v2/driver-calcs");
            run.tap(run.dashboard.getView().findViewById(R.id.countryFlagIV));
            run.tap(R.id.countryCanRB);
            run.tap(R.id.saveBtn);
            // Waits, as above, until the server's records differ from the US ones.
            for (long end = System.currentTimeMillis() + 60_000; run.app.server.records("api/v2/driver-calcs").equals(usRecords) && System.currentTimeMillis() < end; ) {
                ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
                run.app.settle(500);
            }
            shadowOf(run.app.drawer).clickMenuItem(R.id.menu_refresh);
            run.app.awaitSync();

            // the recalculated records took the place of the US ones: none of the US rules is left, no history has two
            String calcs = run.app.server.records("api/v2/driver-calcs");
            // No rule whose country is USA may remain in any record after the change.
            for (DrivingRuleType rule : DrivingRuleType.values())
                if (rule.getCountry() == Country.USA) assertEquals(calcs, 0, recordsAtServer(run, rule));
            Set<String> histories = new TreeSet<>();
            // TreeSet.add returns false for a driverHistoryId already seen, failing the assertion
            // when a history has two records.
            for (JsonElement calc : JsonParser.parseString(calcs).getAsJsonArray())
                assertTrue(calcs, histories.add(calc.getAsJsonObject().get("driverHistoryId").getAsString()));
        }
    }
}
