package com.solnonia.drivertraq.dialogs.dutystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;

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

    @Test
    public void personalConveyanceIsRecordedWithItsNote() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The account allows personal conveyance.
            new AccountPropertyDbHelper(run.application).insert(new AccountProperty(run.application.getString(R.string.account_prop_hos_personalconveyance_show), "true"));

            run.tap(R.id.dutyStatusLL);
            assertEquals(View.VISIBLE, run.dialog().findViewById(R.id.personalUseCv).getVisibility());
            run.tap(R.id.personalUseCv);
            run.type(R.id.noteET, "to the motel");
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);

            assertTrue(run.history().toString(), run.history().contains("PersonalUse to the motel"));
            assertTrue(run.dashboard.getUserPrefs().isPersonalUseActive());
        }
    }
}
