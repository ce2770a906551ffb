/*
 * Walks a signed-in driver through turning on Command Alkon from the settings screens. It then
 * feeds state broadcasts through deliver() as Android would, and checks that the LDS state is
 * stored and that logout is refused. Finally it relaunches the app and opens each Command Alkon
 * dialog from the module screen. open() and await() navigate the settings headers and wait for
 * screens by polling the app run. Each step relies on the one before: the debugging settings are
 * used only after the version-number taps and the reopening of settings.
 */
package com.solnonia.hvat.commandalkon.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 37: the driver turns Command Alkon on in the debugging settings; a state that another app broadcasts is applied,
 * and while loaded, logout is refused; the app started again opens on the module screen, whose Command Alkon tile
 * leads to the water-added, left-over-concrete and message dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandAlkonStateChangeTest {

    @Test
    public void commandAlkonStatesBlockLogoutAndItsScreenOpensItsDialogs() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.click(R.id.personalUseYesBtn); // the driver answers the personal conveyance warning shown over the main screen
            app.clickDrawerItem("Settings");
            // await() waits for the settings screen before its about header is opened.
            Fragment about = open(app, await(app, AppPreferencesActivity.class), R.string.preference_title_about);
            // Sends seven ACTION_DOWN touches, each at time and position zero, to the version
            // number. Settings is then closed and reopened before the debugging header is opened.
            for (int tap = 0; tap < 7; tap++) {
                about.getView().findViewById(R.id.versionNumber).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
            app.settle(300);
            app.current().finish();
            app.clickDrawerItem("Settings");
            PreferenceFragmentCompat debugging = (PreferenceFragmentCompat) open(app, await(app, AppPreferencesActivity.class), R.string.preference_title_debugging);
            // Clicking the preference found by its key string toggles Command Alkon on in the
            // debugging settings.
            debugging.findPreference(app.app.getString(R.string.preference_debug_command_alkon_key)).performClick();
            app.current().finish();

            // The first broadcast carries no extras; only the second names the state, and that
            // state is then read back from the preferences.
            deliver(app, new Intent("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION"));   // a detect request, sent without extras
            deliver(app, new Intent("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION")
                    .putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", "LDS"));
            assertEquals(CommandalkonState.LDS, CommandalkonPrefs.getInstance(app.app).getCurrentState());
            app.clickDrawerItem("Logout");
            // The refusal is checked against the app's own string resource, and the on-screen text
            // is the failure message.
            assertTrue(app.texts(), app.texts().contains(app.app.getString(R.string.you_cannot_logout_while_assigned_work_order)));
            app.click(R.id.okBtn);   // the message's OK

            // Starting the package's launch intent stands for the driver opening the app again,
            // which must land on MainActivity.
            app.start(app.app.getPackageManager().getLaunchIntentForPackage(app.app.getPackageName()));
            await(app, MainActivity.class);
            // click() returns whether a view with that id was clicked, so a missing tile fails
            // here.
            assertTrue(app.click(R.id.command_alkon_icon));   // the tile's icon, as its button, opens Command Alkon
            await(app, CmdMainActivity.class);
            for (int button : new int[] {R.id.cmdWaterAddedBtn, R.id.cmdLeftOverConcreteBtn, R.id.cmdCustomMessageBtn}) {
                app.click(button);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Each dialog's text must begin with its button's label followed by a newline.
                // android.R.id.button2 then closes the dialog before the next button is tried.
                String title = ((Button) app.current().findViewById(button)).getText().toString();
                assertTrue(dialog.isShowing() && AppRun.textsOf(dialog.getWindow().getDecorView()).startsWith(title + "\n"));
                app.click(android.R.id.button2);
            }
        }
    }

    /** Opens this header of the settings screen. */
    static Fragment open(AppRun app, FragmentActivity settings, int title) throws Exception {
        // The settings screen shows its headers in fragmentPlaceholder. Clicking a header by its
        // title string replaces that fragment, so after settling, the same lookup returns the
        // opened header's fragment.
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
        headers.findPreference(app.app.getString(title)).performClick();
        app.settle(300);
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
    }

    /**
     * Polls the current activity, settling 300 ms between checks, for up to 60 seconds of
     * wall-clock time. It returns the activity cast to the requested type, or fails with the text
     * on screen.
     */
    static <T extends Activity> T await(AppRun app, Class<T> screen) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; app.settle(300)) {
            if (screen.isInstance(app.current())) return screen.cast(app.current());
        }
        throw new AssertionError("no " + screen.getSimpleName() + "; the screen shows:\n" + app.texts());
    }

    /** As Android does for a broadcast to the manifest's receiver; Android then runs the service that it starts. */
    public static void deliver(AppRun app, Intent intent) throws Exception {
        // Each receiver that the manifest declares for the intent is built by reflection with its
        // no-argument constructor and given the intent through onReceive.
        for (ResolveInfo info : app.app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app.app, intent);
        }
        // Settling for a second lets the work that the receivers started run before the caller
        // checks its effects.
        app.settle(1000);
    }
}
