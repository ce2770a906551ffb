package com.solnonia.drivertraq.dialogs.startbreak;

import static org.junit.Assert.assertTrue;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the dashboard's start break button records the break the driver picks. */
@RunWith(RobolectricTestRunner.class)
public class StartBreakJobTest {

    @Test
    public void startBreakRecordsTheChosenBreak() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(run.dashboard.getView().findViewById(R.id.startBreakBtn));
            run.tap(R.id.startBreakBtn);

            assertTrue(run.history().toString(), run.history().contains("OffDuty Starting 30 minutes Break"));
        }
    }
}
