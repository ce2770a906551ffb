/*
 * Drives the exception claim through DashboardRun, which opens the driver options and picks the
 * exception from the dialog's list. The first test checks that the claim shows up in the driver's
 * history and on today's daily record. The second makes short haul visible through an account
 * property push, claims it and syncs. It then moves the Joda clock one day ahead and asks the HOS
 * algorithm for that day's record.
 */
package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertTrue;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Duration;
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
            // User id 1 is the signed-in driver, as in DashboardRun.history.
            for (Object stored : new DriverDailyProvider(run.application).queryByUserId(1)) {
                IDriverDaily daily = (IDriverDaily) stored;
                // The OR-assignment makes the flag true if any stored daily for today carries the
                // exception, whatever order the rows come in.
                onToday |= daily.getLogDate().equals(LocalDate.now()) && daily.getExceptions().contains(HosException.AdverseDrivingConditions);
            }
            assertTrue(onToday);
        }
    }

    /** An exception the account shows (short haul) that the driver claimed carries on to the next day's log. */
    @Test
    public void anExceptionTheAccountShowsStaysOnTheNextDaysLog() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The carrier shows the short-haul exception to its drivers; the server's push brings the property here.
            String shown = run.application.getString(R.string.account_prop_hos_ui_driver_exceptions);
            run.app.pushAccountProperties("[{\"name\":\"" + shown + "\",\"value\":\"ShortHaulNoLog\"}]");
            AccountPropertyReader properties = run.application.getAppComponent().getAccountPropertyReader();
            // Polls in 300 ms steps for up to 30 s; claimException walks the list until it meets
            // this exception, so the item has to be shown before the claim.
            for (long end = System.currentTimeMillis() + 30_000; !properties.getVisibleDriverExceptions().contains(HosException.ShortHaulNoLog) && System.currentTimeMillis() < end; ) run.app.settle(300);
            run.claimException(HosException.ShortHaulNoLog, "Local deliveries");
            run.app.awaitSync();

            // Midnight passes: the next day's log carries the exception on.
            IUserSession session = run.application.getAppComponent().getUserSessionManager().getForegroundSession();
            // One day is 86,400,000 ms; the offset moves only Joda's clock, so DateTime.now()
            // lands on tomorrow while System.currentTimeMillis is untouched.
            DateTimeUtils.setCurrentMillisOffset(Duration.standardDays(1).getMillis());
            try {
                IDriverDaily next = session.getHosAlgorithm().getDriverDaily(session.getHosAlgorithm().getLocalTodaysDateFromUtcTime(DateTime.now()));
                assertTrue(String.valueOf(next.getExceptions()), next.getExceptions().contains(HosException.ShortHaulNoLog));
            } finally {
                // Restores the system clock even when the assertion fails, so later code reads
                // real time.
                DateTimeUtils.setCurrentMillisSystem();
            }
        }
    }
}
