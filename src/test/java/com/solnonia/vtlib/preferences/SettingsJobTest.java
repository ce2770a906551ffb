package com.solnonia.vtlib.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.preference.ListPreference;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 40: the drawer's Settings list their screens and store a device setting the driver changes; Help shows its page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsStoreTheUnitOfDistance() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Settings");
            AppPreferencesActivity settings = run.await(AppPreferencesActivity.class);
            run.app.settle(300);
            AppPreferenceFragment headers = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            assertNotNull(headers.findPreference(run.application.getString(R.string.preference_title_about)));

            headers.findPreference(run.application.getString(R.string.preference_title_device)).performClick();
            run.app.settle(300);
            DevicePreferenceFragment device = (DevicePreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            ListPreference unit = device.findPreference(run.application.getString(R.string.preference_unit_of_distance_key));
            if (unit.callChangeListener("KILOMETERS")) unit.setValue("KILOMETERS");

            assertEquals(OdometerUnits.KILOMETERS, run.dashboard.getUserPrefs().getOdometerUnits());
        }
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Help");
            UserHelpActivity help = run.await(UserHelpActivity.class);

            ViewGroup placeholder = help.findViewById(R.id.webViewPlaceholder);
            WebView page = (WebView) placeholder.getChildAt(placeholder.getChildCount() - 1);
            assertEquals(run.application.getString(R.string.uh_url), Shadows.shadowOf(page).getLastLoadedUrl());
        }
    }
}
