/*
 * Checks which pending reset the gain-time calculator reports, when it falls and how much time it
 * restores. The algorithm() helper builds a proxy algorithm whose spans hold a chosen number of
 * hours left, and each test compares the result's kind, time and duration with the values that
 * setup implies. All times are measured from the fixed instant now.
 */
package com.solnonia.hos.gaintime;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.impl.TriSpan;

import java.lang.reflect.Proxy;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GainTimeCalculatorTest {
    /**
     * A fixed instant keeps the expected times exact across runs.
     */
    private final DateTime now = new DateTime(2026, 3, 2, 15, 0);

    /** An algorithm whose shift has weeklyLeft hours to go and whose cycle has cycleLeft hours to go. */
    private IHosAlgorithm algorithm(long weeklyLeft, long cycleLeft) {
        // The stub day ends 9 hours after now, later than any reset time these tests expect. All
        // its other methods return null.
        IDriverDaily daily = (IDriverDaily) Proxy.newProxyInstance(IDriverDaily.class.getClassLoader(), new Class[]{IDriverDaily.class},
                (p, m, a) -> "getEndTime".equals(m.getName()) ? now.plusHours(9) : null);
        return (IHosAlgorithm) Proxy.newProxyInstance(IHosAlgorithm.class.getClassLoader(), new Class[]{IHosAlgorithm.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getDailyAt": return daily;
                // The second duration is the limit minus the hours left. For example, weeklyLeft 3
                // gives TriSpan(10h, 7h), and 0 gives a span that is fully used.
                case "getWeeklySpan": return new TriSpan(Duration.standardHours(10), Duration.standardHours(10 - weeklyLeft));
                case "getCycleSpan": return new TriSpan(Duration.standardHours(34), Duration.standardHours(34 - cycleLeft));
                // The driving and on-duty spans hold their full 11 and 14 hours, which are the
                // durations the results are expected to restore.
                case "getDrivingSpan": return new TriSpan(Duration.standardHours(11), Duration.ZERO);
                case "getOnDutySpan": return new TriSpan(Duration.standardHours(14), Duration.ZERO);
            }
            return null;
        });
    }

    @Test
    public void aPendingShiftResetGivesTheShiftDrivingTime() {
        // With 3 hours left on the shift span and 20 on the cycle span, the shift reset is the one
        // reported: it falls 3 hours from now and gives the 11 driving hours.
        GainTimeCalculator.GainTimeResult result = GainTimeCalculator.INSTANCE.calculate(algorithm(3, 20), now);
        assertEquals(GainTimeCalculator.ResetType.SHIFT_RESET, result.getWhich());
        assertEquals(now.plusHours(3), result.getWhen());
        assertEquals(Duration.standardHours(11), result.getHowMuch());
    }

    @Test
    public void aPendingCycleResetGivesTheOnDutyLimit() {
        // With the shift span used up and 5 hours left on the cycle span, the cycle reset falls 5
        // hours from now and gives the 14-hour on-duty limit.
        GainTimeCalculator.GainTimeResult result = GainTimeCalculator.INSTANCE.calculate(algorithm(0, 5), now);
        assertEquals(GainTimeCalculator.ResetType.CYCLE_RESET, result.getWhich());
        assertEquals(now.plusHours(5), result.getWhen());
        assertEquals(Duration.standardHours(14), result.getHowMuch());
    }

    @Test
    public void noPendingResetIsComplete() {
        // With nothing left on either span, no reset is pending and the result restores zero time.
        GainTimeCalculator.GainTimeResult result = GainTimeCalculator.INSTANCE.calculate(algorithm(0, 0), now);
        assertEquals(GainTimeCalculator.ResetType.RESET_COMPLETE, result.getWhich());
        assertEquals(Duration.ZERO, result.getHowMuch());
    }
}
