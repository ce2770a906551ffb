/*
 * Opens the country and cycle selector from the dashboard's flag, switches from the US default to
 * Canada and saves. It then checks that the user preferences hold Canada with its south 70-hour,
 * 7-day cycle and that the duty history records the ruleset change.
 */
package com.solnonia.drivertraq.dialogs.countrycycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: from the dashboard's country flag the driver switches from the US rules to Canada's cycle 1. */
@RunWith(RobolectricTestRunner.class)
public class CountryCycleSelectorDialogTest {
    @Test
    public void switchingToCanadaStoresTheRulesetAndLogsTheChange() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // The flag is looked up in the dashboard fragment's view, which is where it sits on
            // screen.
            run.tap(run.dashboard.getView().findViewById(R.id.countryFlagIV));
            // The dialog opens on the US ruleset, so the US cycle's label is on screen before
            // anything is changed.
            assertTrue(run.app.texts(), run.app.texts().contains("US 70 hours / 8 days"));
            run.tap(R.id.countryCanRB);
            // Choosing the Canada button brings up the south cycle by itself; the test saves
            // without picking a cycle.
            assertTrue(run.app.texts(), run.app.texts().contains("Canada 70 hours / 7 days (South)"));
            run.tap(R.id.saveBtn);

            assertEquals(Country.Canada, run.dashboard.getUserPrefs().getCountry());
            assertEquals(Cycle.Can70hr7daysSouth, run.dashboard.getUserPrefs().getCycle());
            // The change is written to the duty history as well as to the preferences.
            assertTrue(run.history().toString(), run.history().toString().contains("Changed to Canada ruleset"));
        }
    }
}
