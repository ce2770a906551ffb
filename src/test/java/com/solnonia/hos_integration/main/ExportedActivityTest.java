/*
 * Drives the exported integration screen the way a partner app would. It resolves the screen from
 * a pending-history-changes action, starts it, and reads the result code and the _RESULT intent it
 * finishes with. It then reuses the same component for DVIR requests on a truck the driver added.
 * A request that lacks the inspector type is refused. A complete request leads to the inspection
 * screen on a new DVIR that is in progress and of the requested trip type.
 */
package com.solnonia.hos_integration.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.model.impl.Dvir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: a partner app's intent opens the exported screen, which answers with its _RESULT or opens the screen asked for. */
@RunWith(RobolectricTestRunner.class)
public class ExportedActivityTest {

    @Test
    public void pendingEditsRequestIsAnsweredAndADvirRequestOpensTheInspection() throws Exception {
        // signIn() returns a signed-in app run, and try-with-resources closes it when the test
        // ends.
        try (AppRun app = EquipmentJobTest.signIn()) {
            Intent intent = new Intent("com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG");
            // The package manager resolves the action to the exported activity, and its component
            // is then set on the intent so that start() opens that exact screen.
            ActivityInfo target = app.app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            Activity screen = app.start(intent.setComponent(new ComponentName(target.packageName, target.name)));

            // The screen answers at once: 111 is the result code that comes with the
            // no-pending-edits description.
            assertEquals(111, shadowOf(screen).getResultCode());
            Intent result = shadowOf(screen).getResultIntent();
            assertEquals("com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG_RESULT", result.getAction());
            assertEquals("There are no pending edit requests", result.getStringExtra("RESULT_DESC"));

            // A pre-trip DVIR for the truck the driver added opens the inspection screen on a new DVIR.
            EquipmentJobTest.addEquipment(app, "T100", "1HGCM82633A004352");
            // A request that names the truck but gives no inspector type is answered with code 52.
            Activity refused = app.start(new Intent("com.solnonia.intent.action.HOS_DVIR").setComponent(intent.getComponent())
                    .putExtra("HOS_DVIR_VEHICLE_NAME", "T100").putExtra("HOS_DVIR_TRIP_TYPE", "PRE_TRIP"));
            assertEquals(52, shadowOf(refused).getResultCode());
            // The complete request goes to the same component as the refused one and differs only
            // in naming the DRIVER inspector type.
            app.start(new Intent("com.solnonia.intent.action.HOS_DVIR").setComponent(intent.getComponent())
                    .putExtra("HOS_DVIR_VEHICLE_NAME", "T100").putExtra("HOS_DVIR_INSPECTOR_TYPE", "DRIVER").putExtra("HOS_DVIR_TRIP_TYPE", "PRE_TRIP"));
            // Settling lets the exported screen hand off to the inspection screen before current()
            // is read.
            app.settle(500);
            Activity perform = app.current();
            // app.texts() is the failure message, so a wrong screen reports what it shows.
            assertEquals(app.texts(), "PerformDvirActivity", perform.getClass().getSimpleName());
            // The new DVIR is looked up by the dvirId extra of the inspection screen's intent; -1
            // is read when the extra is absent.
            Dvir dvir = ((VtApplication) app.app).getAppComponent().getDvirManager().getDvir(perform.getIntent().getLongExtra("dvirId", -1));
            assertEquals(DvirStatus.IN_PROGRESS, dvir.getStatus());
            assertEquals(InspectionType.PRE_TRIP, dvir.getInspectionType());
        }
    }
}
