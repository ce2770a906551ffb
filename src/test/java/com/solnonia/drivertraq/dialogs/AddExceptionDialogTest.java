package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the driver options' EXCEPTION button claims adverse driving conditions for today. */
@RunWith(RobolectricTestRunner.class)
public class AddExceptionDialogTest {
    @Test
    public void claimedExceptionIsStoredOnTheDayAndLogged() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(run.dashboard.getView().findViewWithTag(run.application.getString(R.string.main_dashboard_btn2_tag)));
            Activity options = run.await(DriverOptionActivity.class);
            run.tap(options.getWindow().getDecorView().findViewWithTag(run.application.getString(R.string.driver_options_btn5_tag)));

            ListView list = run.dialog().findViewById(R.id.lvExceptions);
            int row = 0;
            while (list.getItemAtPosition(row) != HosException.AdverseDrivingConditions) row++;
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            run.type(R.id.etExceptionRemarks, "Snow storm");
            run.tap(R.id.exceptionOkBtn);

            assertTrue(run.history().toString(), run.history().toString().contains("AdverseDrivingConditions"));
            boolean onToday = false;
            for (Object stored : new DriverDailyProvider(run.application).queryByUserId(1)) {
                IDriverDaily daily = (IDriverDaily) stored;
                onToday |= daily.getLogDate().equals(LocalDate.now()) && daily.getExceptions().contains(HosException.AdverseDrivingConditions);
            }
            assertTrue(onToday);
        }
    }
}
