package com.solnonia.hos_integration.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: a partner app's intent opens the exported screen, which answers with its _RESULT. */
@RunWith(RobolectricTestRunner.class)
public class ExportedActivityTest {

    @Test
    public void pendingEditsRequestIsAnsweredWhenThereAreNone() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            Intent intent = new Intent("com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG");
            ActivityInfo target = app.app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            Activity screen = app.start(intent.setComponent(new ComponentName(target.packageName, target.name)));

            assertEquals(111, shadowOf(screen).getResultCode());
            Intent result = shadowOf(screen).getResultIntent();
            assertEquals("com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG_RESULT", result.getAction());
            assertEquals("There are no pending edit requests", result.getStringExtra("RESULT_DESC"));
        }
    }
}
