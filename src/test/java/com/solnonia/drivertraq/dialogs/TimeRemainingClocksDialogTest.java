package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the dashboard's time-remaining panel opens the clocks of a driver who has not worked yet. */
@RunWith(RobolectricTestRunner.class)
public class TimeRemainingClocksDialogTest {
    @Test
    public void clocksShowTheStatusAndTheFullUsLimits() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(run.dashboard.getView().findViewById(R.id.timeRemainingELL));
            Dialog clocks = run.dialog();
            assertTrue(run.app.texts(), run.app.texts().contains("Off duty"));
            assertEquals("11:00", ((ArcProgress) clocks.findViewById(R.id.drive_arcprogress)).getValueText());
            assertEquals("14:00", ((ArcProgress) clocks.findViewById(R.id.shift_arcprogress)).getValueText());
            assertEquals("70:00", ((ArcProgress) clocks.findViewById(R.id.cycle_arcprogress)).getValueText());
            assertEquals("08:00", ((ArcProgress) clocks.findViewById(R.id.break_arcprogress)).getValueText());
        }
    }
}
