package com.solnonia.drivertraq.dialogs.dutystatus;

import static org.junit.Assert.assertTrue;


import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the dashboard's duty status tile opens the dialog; the chosen status is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusJobTest {

    @Test
    public void onDutyChosenOnTheTileIsStoredAndShown() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.onDutyEventCv);
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);

            assertTrue(run.history().toString(), run.history().contains("OnDuty "));
            assertTrue(run.app.texts(), run.app.texts().contains("On duty"));
        }
    }
}
