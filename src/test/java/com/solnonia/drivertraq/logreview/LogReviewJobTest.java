package com.solnonia.drivertraq.logreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 21: the main screen's "Log review" item starts inspection mode; "Review logs" shows today's log; leaving the mode takes the driver's password. */
@RunWith(RobolectricTestRunner.class)
public class LogReviewJobTest {

    @Test
    public void logReviewShowsTodaysLogForTheOfficer() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.clickDrawerItem("Log review");
            assertEquals(RoadsideInspectionStartActivity.class, app.current().getClass());
            assertTrue(((VtApplication) app.app).getAppComponent().getDevicePreferences().isRoadsideInspectionMode());

            // The officer taps FR: the screen recreates itself (the new one is on top) and the review screen reads in French.
            app.clickText("FR");
            for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) app.activities.add(resumed);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.startInspectionBtn);

            assertEquals(RoadsideInspectionActivity.class, app.current().getClass());
            String texts = app.texts();
            assertTrue(texts, texts.contains("Inspection routière"));
            assertTrue(texts, texts.contains("SolnoNia"));
            assertTrue(texts, texts.contains("VTLIB1"));
            assertFalse(texts, texts.contains("Connect"));   // no vehicle-bus strip during an inspection

            // Leaving inspection mode asks for the driver's password: a wrong one is refused, the right one leaves.
            app.current().onBackPressed();
            app.settle(300);
            app.current().onBackPressed();
            app.settle(300);
            Dialog auth = ShadowDialog.getLatestDialog();
            EditText password = auth.findViewById(R.id.passwordField);
            password.setText("wrong");
            app.click(R.id.driverAuthOkBtn);
            for (long end = System.currentTimeMillis() + 30_000; password.getError() == null && System.currentTimeMillis() < end; ) app.settle(100);
            assertEquals(app.app.getString(R.string.sda_incorrect_password), String.valueOf(password.getError()));
            password.setText("driver123");
            app.click(R.id.driverAuthOkBtn);
            assertEquals(app.texts(), app.drawer, app.current());
            assertFalse(((VtApplication) app.app).getAppComponent().getDevicePreferences().isRoadsideInspectionMode());
        }
    }

    /** The review's carrier and driver ID fields give the day's carrier and the driver's ID, as the printed daily logs do. */
    @Test
    public void logReviewGivesTheCarrierAndDriverId() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.clickDrawerItem("Log review");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.startInspectionBtn);
            assertEquals("Stand-in Carrier", ((TextView) app.current().findViewById(R.id.carrier)).getText().toString());
            assertEquals("driver", ((TextView) app.current().findViewById(R.id.driverId)).getText().toString());
        }
    }

    /** On a working day in a truck, the review's truck VIN field gives the truck's VIN. */
    @Test
    public void logReviewGivesTheTrucksVin() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            EquipmentJobTest.addEquipment(app, "Truck7", "1HGCM82633A004352");
            EquipmentJobTest.switchTo(app, "Truck7", null);
            app.clickText("No");   // no DVIR now
            app.tapLater(R.id.dutyStatusLL);
            app.tapLater(R.id.onDutyEventCv);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.locationET)).setText("Dallas, TX");
            app.tapLater(R.id.changeStatusSaveBtn);
            app.clickDrawerItem("Log review");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.startInspectionBtn);
            assertEquals("-1HGCM82633A004352", ((TextView) app.current().findViewById(R.id.truckTractorVin)).getText().toString());   // typed by hand: stored with a leading "-"
        }
    }

    /** With a co-driver signed in (the drawer's "Add driver"), the review shows the co-driver's ID in the co-driver ID field and the name in the name field. */
    @Test
    public void logReviewGivesTheCoDriversIdAndName() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            AppRun app = run.app;
            run.signInCoDriver(); // the driver is now the co-driver
            app.clickDrawerItem("Log review");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.startInspectionBtn);
            assertEquals(RoadsideInspectionActivity.class, app.current().getClass());
            assertEquals("driver@standin.example", ((TextView) app.current().findViewById(R.id.coDriverId)).getText().toString());
            assertEquals("Dana Driver", ((TextView) app.current().findViewById(R.id.coDriverName)).getText().toString());
        }
    }
}
