package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertTrue;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.HosException;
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
            run.claimException(HosException.AdverseDrivingConditions, "Snow storm");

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
