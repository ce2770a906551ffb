/*
 * Checks the time-remaining clocks dialog and the recap dialog against hours-of-service limits.
 * The first test uses a driver with no history, so every clock shows its full allowance and each
 * clock's name is read back in order. The second sends an off-duty, on-duty and driving history,
 * then compares the clocks and the recap row for today with the limits minus the hours worked,
 * subtracting the time that passes while the test runs. assertNear parses the shown hours:minutes
 * text and accepts a difference of one minute either way.
 */
package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the dashboard's time-remaining panel opens the clocks, each with its name, of a driver who has not worked yet. */
@RunWith(RobolectricTestRunner.class)
public class TimeRemainingClocksDialogTest {
    @Test
    public void clocksShowTheStatusAndTheFullUsLimits() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The time-remaining panel is looked up inside the dashboard fragment's own view.
            run.tap(run.dashboard.getView().findViewById(R.id.timeRemainingELL));
            Dialog clocks = run.dialog();
            assertTrue(run.app.texts(), run.app.texts().contains("Off duty"));
            // With no duty history each clock shows its whole allowance: 11 hours of driving, 14
            // of shift, 70 of cycle and 8 of break.
            assertEquals("11:00", ((ArcProgress) clocks.findViewById(R.id.drive_arcprogress)).getValueText());
            assertEquals("14:00", ((ArcProgress) clocks.findViewById(R.id.shift_arcprogress)).getValueText());
            assertEquals("70:00", ((ArcProgress) clocks.findViewById(R.id.cycle_arcprogress)).getValueText());
            assertEquals("08:00", ((ArcProgress) clocks.findViewById(R.id.break_arcprogress)).getValueText());
            StringBuilder names = new StringBuilder();   // each clock's name, under its time; each clock shown has a height
            // The duty clock's value is not checked above; it is included here only for its name
            // and height.
            for (int arc : new int[] {R.id.drive_arcprogress, R.id.shift_arcprogress, R.id.duty_arcprogress, R.id.cycle_arcprogress, R.id.break_arcprogress}) {
                ArcProgress clock = clocks.findViewById(arc);
                names.append(clock.getName()).append(' ');
                // A hidden clock may have zero height, but a shown clock with zero height would
                // take up no space on screen.
                assertTrue(clock.getName() + " is " + clock.getHeight() + " high", !clock.isShown() || clock.getHeight() > 0);
            }
            assertEquals("Drive Shift Duty Cycle Break ", names.toString());
            assertTrue(run.app.click(R.id.okBtn));   // below the clocks, in reach
            // The dialog must close once OK is clicked.
            assertFalse(clocks.isShowing());
        }
    }

    /** Job 11: after a day off, on duty 5 hours ago and driving for the last 4: the SHIFT_CYCLE clocks and the recap count each hour once. */
    @Test
    public void clocksAndRecapOfADriverFiveHoursIntoTheShift() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // Every event time is relative to this one instant, so the expected values can be
            // derived from it.
            DateTime sent = DateTime.now();
            run.sendHistory(EventType.OffDuty, sent.minusHours(29), EventType.OnDuty, sent.minusHours(5), EventType.Driving, sent.minusHours(4));
            run.tapText(run.application.getString(R.string.main_hos_shift_cycle));
            Dialog clocks = run.dialog();
            // since is the time between sending the history and reading the clocks, subtracted so
            // a slow run still passes; for example, 2 minutes elapsed makes the shift expectation
            // 9:00 - 0:02 = 8:58.
            Duration since = new Duration(sent, DateTime.now());
            // 14 - 5 hours of the shift window, 11 - 4 hours of driving, 70 - 5 hours of the cycle
            assertNear(Duration.standardHours(9).minus(since), ((ArcProgress) clocks.findViewById(R.id.shift_arcprogress)).getValueText());
            assertNear(Duration.standardHours(7).minus(since), ((ArcProgress) clocks.findViewById(R.id.drive_arcprogress)).getValueText());
            assertNear(Duration.standardHours(65).minus(since), ((ArcProgress) clocks.findViewById(R.id.cycle_arcprogress)).getValueText());
            clocks.dismiss();

            run.tapText(run.application.getString(R.string.recap));
            Dialog recap = run.dialog();
            ViewGroup rows = recap.findViewById(R.id.previousDaysRecapContainerLL);
            View today = null;
            // Recap rows can fill in after the dialog opens, so this polls for up to 30 s for the
            // row whose day label matches today in the "EE dd" form (short weekday name and
            // two-digit day); if none appears, today stays null and the lookups below throw.
            for (long end = System.currentTimeMillis() + 30_000; today == null && System.currentTimeMillis() < end; run.app.settle(300)) {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView day = rows.getChildAt(i).findViewById(R.id.tvRecapDay);
                    if (day.getText().toString().equals(LocalDate.now().toString("EE dd"))) today = rows.getChildAt(i);
                }
            }
            // Recomputed, because time passed while the rows were awaited.
            since = new Duration(sent, DateTime.now());
            // today's row: the 5 hours worked since today began (before 5 am some fall on yesterday), 65 of the cycle's 70 available
            DateTime onDuty = sent.minusHours(5), dayStart = LocalDate.now().toDateTimeAtStartOfDay();
            // Hours worked count from the later of going on duty and midnight: if the history was
            // sent at 03:00, going on duty was at 22:00 the day before, so only the 3 hours since
            // midnight count for today.
            assertNear(new Duration(onDuty.isAfter(dayStart) ? onDuty : dayStart, DateTime.now()), ((TextView) today.findViewById(R.id.tvRecapHoursWorked)).getText().toString());
            assertNear(Duration.standardHours(65).minus(since), ((TextView) today.findViewById(R.id.tvRecapAvailableTime)).getText().toString());
            run.tap(R.id.recapCycleOkBtn);   // below the days, in reach
            assertFalse(recap.isShowing());
        }
    }

    /** The clock shows this time (hours:minutes), to the minute it rounds to. */
    static void assertNear(Duration expected, String shown) {
        String[] hoursMinutes = shown.split(":");
        // "08:58" gives 8 * 60 + 58 = 538 minutes; the check passes for expected durations of 537
        // to 539 whole minutes, and text without a colon throws on the missing second part.
        long minutes = Long.parseLong(hoursMinutes[0]) * 60 + Long.parseLong(hoursMinutes[1]);
        // getStandardMinutes truncates, so up to 59 seconds of drift beyond the expected value is
        // absorbed before the one-minute tolerance applies.
        assertTrue(shown + " for " + expected.toPeriod(), Math.abs(minutes - expected.getStandardMinutes()) <= 1);
    }
}
