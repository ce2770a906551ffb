/*
 * Drives a DashboardRun from the navigation drawer into the settings screens, reads preference
 * lists and changes values the way a driver would, and also checks the debug-log e-mail and the
 * Help page. Each header click replaces the fragment in fragmentPlaceholder, so the tests look
 * that fragment up again after every navigation and never keep an old reference. A theme, font or
 * debugging change recreates AppPreferencesActivity. After such a change the tests take the
 * resumed instance from the lifecycle registry before they read any fragment. The settle calls
 * give queued main-thread work time to run before views or fragments are read.
 */
package com.solnonia.vtlib.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.user_help.UserHelpActivity;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Job 40: the drawer's Settings list their screens, the licence under Legal, and store a device setting the driver changes; the debug log is e-mailed; Help shows its page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsStoreTheUnitOfDistance() throws Exception {
        // The run is closed by try-with-resources, so it is torn down even when an assertion
        // fails.
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Settings");
            AppPreferencesActivity settings = run.await(AppPreferencesActivity.class);
            run.app.settle(300);
            AppPreferenceFragment headers = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            // findPreference takes a key, so these header preferences are looked up by their title
            // string used as the key.
            assertNotNull(headers.findPreference(run.application.getString(R.string.preference_title_about)));
            // The first argument puts every text in the list into the failure message, which shows
            // what was there instead.
            assertTrue(AppRun.textsOf(headers.getListView()), AppRun.textsOf(headers.getListView()).contains(run.application.getString(R.string.eula_text)));   // under Legal

            headers.findPreference(run.application.getString(R.string.preference_title_device)).performClick();
            run.app.settle(300);
            DevicePreferenceFragment device = (DevicePreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            ListPreference unit = device.findPreference(run.application.getString(R.string.preference_unit_of_distance_key));
            // callChangeListener runs the same listener that a real pick triggers, and the
            // listener may refuse the value. The value is stored only when the listener accepts
            // it, as the framework does.
            if (unit.callChangeListener("KILOMETERS")) unit.setValue("KILOMETERS");

            assertEquals(OdometerUnits.KILOMETERS, run.dashboard.getUserPrefs().getOdometerUnits());
            // The Vehicle data save interval row reads the stored interval and offers no pick (the Vehicle data screen stores it).
            run.tapText(run.application.getString(R.string.preference_title_vbus_save_interval));
            // Both a missing dialog and a dialog that is not showing mean that tapping the row
            // opened no picker.
            assertTrue(run.app.texts(), run.dialog() == null || !run.dialog().isShowing());
            String interval = AppRun.textsOf(device.getListView());
            // The row texts are joined with newlines, so the title directly followed by the
            // summary line proves the summary belongs to this row.
            assertTrue(interval, interval.contains(run.application.getString(R.string.preference_title_vbus_save_interval) + "\nEvery 1 minute\n"));

            // The driver picks the Default theme from the Theme list, then the large font from the Font size list; the screen
            // recreates itself and each row reads the word (not the stored style name).
            run.tapText(run.application.getString(R.string.preference_title_theme));
            ListView themes = ((AlertDialog) run.dialog()).getListView();
            // Position 0 is taken to be Default; the final assertion on the Theme row confirms
            // that choice.
            themes.performItemClick(themes.getChildAt(0), 0, 0);
            run.app.settle(300);
            run.tapText(run.application.getString(R.string.preference_title_font_style));
            ListView fonts = ((AlertDialog) run.dialog()).getListView();
            // The loop scans the adapter by label instead of assuming where Large sits. If no item
            // reads Large, the adapter lookup runs past the end and the test fails with an
            // exception.
            int large = 0;
            while (!"Large".equals(fonts.getItemAtPosition(large).toString())) large++;
            fonts.performItemClick(fonts.getChildAt(large), large, large);
            run.app.settle(300);
            // The font change recreated the activity, so the reference held until now is stale.
            // The loop keeps the resumed AppPreferencesActivity.
            for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                if (resumed instanceof AppPreferencesActivity) settings = (AppPreferencesActivity) resumed;
            }
            device = (DevicePreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            String rows = AppRun.textsOf(device.getListView());
            assertTrue(rows, rows.contains(run.application.getString(R.string.preference_title_font_style) + "\nLarge\n"));
            assertTrue(rows, rows.contains(run.application.getString(R.string.preference_title_theme) + "\nDefault\n"));
        }
    }

    @Test
    public void debugLogIsEmailedFromTheDebuggingSettings() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Settings");
            AppPreferencesActivity settings = run.await(AppPreferencesActivity.class);
            run.app.settle(300);
            AppPreferenceFragment headers = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            headers.findPreference(run.application.getString(R.string.preference_title_about)).performClick();
            run.app.settle(300);
            // Seven taps on the version number turn the debugging settings on.
            View version = settings.findViewById(R.id.versionNumber);
            // Each pass dispatches only a new ACTION_DOWN event at (0,0) to the version view, with
            // no matching up event.
            for (int tap = 0; tap < 7; tap++) version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            run.app.settle(300);
            // The screen recreates itself; the driver goes back to its headers.
            for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                if (resumed instanceof AppPreferencesActivity) settings = (AppPreferencesActivity) resumed;
            }
            // Going back from About puts the headers list back in the placeholder, where the
            // Debugging header can now be found.
            settings.getOnBackPressedDispatcher().onBackPressed();
            run.app.settle(300);
            headers = (AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            headers.findPreference(run.application.getString(R.string.preference_title_debugging)).performClick();
            run.app.settle(300);
            DebuggingPreferenceFragment debugging = (DebuggingPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
            debugging.findPreference(run.application.getString(R.string.preference_debug_email_debug_log)).performClick();

            // Robolectric records started activities instead of launching them. The recorded
            // intent wraps the send intent in EXTRA_INTENT, as a chooser does, and the send intent
            // lists its attachments under EXTRA_STREAM, which must hold exactly one file.
            Intent mail = Shadows.shadowOf(run.application).getNextStartedActivity();
            Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
            ArrayList<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(1, attached.size());
        }
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.app.clickDrawerItem("Help");
            UserHelpActivity help = run.await(UserHelpActivity.class);

            ViewGroup placeholder = help.findViewById(R.id.webViewPlaceholder);
            // The WebView is taken as the placeholder's last child; any other children come before
            // it.
            WebView page = (WebView) placeholder.getChildAt(placeholder.getChildCount() - 1);
            assertEquals(run.application.getString(R.string.uh_url), Shadows.shadowOf(page).getLastLoadedUrl());
        }
    }
}
