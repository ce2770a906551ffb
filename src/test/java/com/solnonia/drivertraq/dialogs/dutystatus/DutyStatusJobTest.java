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

/** Job 6: the duty status tile opens the dialog; the chosen status is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusJobTest {

    @Test
    public void onDutyChosenOnTheTileIsStoredAndShown() throws Exception {
        DashboardRun run = new DashboardRun();

        run.click(run.dashboard.getView().findViewById(R.id.dutyStatusLL));
        run.click(run.dialog().findViewById(R.id.onDutyEventCv));
        run.click(run.dialog().findViewById(R.id.changeStatusSaveBtn));
        run.settle();

        assertTrue(run.history().toString(), run.history().contains("OnDuty "));
        assertTrue(DashboardRun.texts(run.dashboard.getView()).contains("On duty"));
    }

    @Test
    public void personalConveyanceIsRecordedOffDutyWithItsIndicator() throws Exception {
        DashboardRun run = new DashboardRun();
        new AccountPropertyDbHelper(run.app).insert(new AccountProperty(run.app.getString(R.string.account_prop_hos_personalconveyance_show), "true"));

        run.click(run.dashboard.getView().findViewById(R.id.dutyStatusLL));
        assertEquals(View.VISIBLE, run.dialog().findViewById(R.id.personalUseCv).getVisibility());
        run.click(run.dialog().findViewById(R.id.personalUseCv));
        run.type(R.id.noteET, "to the motel");
        run.click(run.dialog().findViewById(R.id.changeStatusSaveBtn));
        run.settle();

        assertTrue(run.history().toString(), run.history().contains("PersonalUse to the motel"));
        assertTrue(run.dashboard.getUserPrefs().isPersonalUseActive());
    }
}
