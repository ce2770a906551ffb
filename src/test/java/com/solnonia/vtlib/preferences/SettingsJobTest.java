package com.solnonia.vtlib.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.preference.ListPreference;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.drivertraq.user_help.UserHelpFragment;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 40: the settings list its screens, and a device setting the driver changes is stored for the user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsShowTheirScreensAndStoreTheUnitOfDistance() throws Exception {
        DashboardRun run = new DashboardRun();
        AppPreferenceFragment settings = run.show(new AppPreferenceFragment());
        String screen = DashboardRun.texts(settings.getView());
        assertTrue(screen, screen.contains(run.app.getString(R.string.preference_title_device)));
        assertTrue(screen, screen.contains(run.app.getString(R.string.preference_title_about)));

        DevicePreferenceFragment device = run.show(new DevicePreferenceFragment());
        ListPreference unit = device.findPreference(run.app.getString(R.string.preference_unit_of_distance_key));
        if (unit.callChangeListener("KILOMETERS")) unit.setValue("KILOMETERS");

        assertEquals(OdometerUnits.KILOMETERS, run.dashboard.getUserPrefs().getOdometerUnits());
    }

    @Test
    public void userHelpShowsTheHelpPage() throws Exception {
        DashboardRun run = new DashboardRun();
        Intent help = new Intent(run.app, UserHelpActivity.class).putExtra(UserHelpFragment.Companion.getPageUrlArgKey(), run.app.getString(R.string.uh_url));

        UserHelpActivity screen = run.start(UserHelpActivity.class, help);

        ViewGroup placeholder = screen.findViewById(R.id.webViewPlaceholder);
        WebView page = (WebView) placeholder.getChildAt(placeholder.getChildCount() - 1);
        assertEquals(run.app.getString(R.string.uh_url), Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
