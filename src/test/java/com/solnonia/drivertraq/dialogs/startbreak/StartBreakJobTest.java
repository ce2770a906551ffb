/*
 * Tests the start break button on the dashboard. The first test goes on duty, picks the 10-hour
 * break in the dialog's spinner, and checks the history note and the stored break length. The
 * second enters yard moves through an account property push, then checks that starting a break
 * clears yard moves and writes no driving row.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the dashboard's start break button records the break the driver picks. */
@RunWith(RobolectricTestRunner.class)
public class StartBreakJobTest {

    @Test
    public void startBreakRecordsTheChosenBreakAndItsLength() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(R.id.dutyStatusLL); // a break starts from on duty: off duty, it is disabled
            run.tap(R.id.onDutyEventCv);
            run.tap(R.id.changeStatusSaveBtn);
            run.tap(run.dashboard.getView().findViewById(R.id.startBreakBtn));
            Spinner breaks = run.dialog().findViewById(R.id.spinnerBreaks);
            // Selects the row whose label is "10 hours"; with no such row the default choice stays
            // and the assertions below fail.
            for (int row = 0; row < breaks.getCount(); row++) if ("10 hours".equals(String.valueOf(breaks.getItemAtPosition(row)))) breaks.setSelection(row);
            // Tapped by id now that the break dialog is up, confirming the choice.
            run.tap(R.id.startBreakBtn);

            assertTrue(run.history().toString(), run.history().contains("OffDuty Starting 10 hours Break"));
            // Ten standard hours is 36,000,000 ms.
            assertEquals(Duration.standardHours(10), run.dashboard.getUserPrefs().getBreakDuration());
        }
    }

    @Test
    public void aBreakStartedInYardMovesEndsYardMovesAndRecordsNoDriving() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The carrier allows yard moves at the server; its push brings the property here.
            String allowYm = run.application.getString(R.string.account_prop_hos_yardmoves_show);
            run.app.pushAccountProperties("[{\"name\":\"" + allowYm + "\",\"value\":\"true\"}]");
            AccountPropertyReader properties = run.application.getAppComponent().getAccountPropertyReader();
            // Waits up to 30 s in 300 ms steps for the property, since the yard moves card is
            // tapped next.
            for (long end = System.currentTimeMillis() + 30_000; !properties.isYardMovesAllowed() && System.currentTimeMillis() < end; ) run.app.settle(300);
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.yardMovesCv);
            run.type(R.id.noteET, "to dock 4");
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);
            assertTrue(run.dashboard.getUserPrefs().isYardMovesActive());

            run.tap(run.dashboard.getView().findViewById(R.id.startBreakBtn));
            // No spinner choice is made, so the break starts with the dialog's default.
            run.tap(R.id.startBreakBtn);

            assertTrue(run.history().toString(), run.history().contains("ClearYM "));
            // Every history row is checked, so any driving event recorded while leaving yard moves
            // fails the test.
            for (String row : run.history()) assertFalse(run.history().toString(), row.startsWith("Driving"));
            assertFalse(run.dashboard.getUserPrefs().isYardMovesActive());
        }
    }
}
