package com.solnonia.hvat.commandalkon.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: a Command Alkon state that another app broadcasts is applied, and while loaded, logout is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommandAlkonStateChangeTest {

    @Test
    public void loadingStateFromOtherAppBlocksLogout() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            UserPreferenceUtil prefs = (UserPreferenceUtil) ((VtApplication) app.app).getAppComponent()
                    .getApplicationState().getForegroundSession().getUserPreferences();
            prefs.getPrefsDataStore().putBoolean(app.app.getString(R.string.preference_debug_command_alkon_key), true);

            deliver(app, new Intent("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION")
                    .putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", "LDS"));
            assertEquals(CommandalkonState.LDS, CommandalkonPrefs.getInstance(app.app).getCurrentState());

            app.clickDrawerItem("Logout");
            assertTrue(app.texts(), app.texts().contains(app.app.getString(R.string.you_cannot_logout_while_assigned_work_order)));
        }
    }

    /** As Android does for a broadcast to the manifest's receiver; Android then runs the service that it starts. */
    static void deliver(AppRun app, Intent intent) throws Exception {
        for (ResolveInfo info : app.app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app.app, intent);
        }
        app.settle(1000);
    }
}
