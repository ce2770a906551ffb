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
        DashboardRun run = new DashboardRun();

        run.click(run.dashboard.getView().findViewById(R.id.startBreakBtn));
        run.click(run.dialog().findViewById(R.id.startBreakBtn));

        assertTrue(run.history().toString(), run.history().contains("OffDuty Starting 30 minutes Break"));
    }
}
