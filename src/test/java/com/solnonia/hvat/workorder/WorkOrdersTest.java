package com.solnonia.hvat.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnonia.hvat.jobsite.JobSitesTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.impl.WorkOrder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: from the drawer's "Work orders", a work order is added and edited (stored and sent), checked in and out, navigated to, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrdersTest {

    @Test
    public void workOrderIsAddedEditedCheckedInAndOutNavigatedAndDeleted() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.click(R.id.personalUseYesBtn); // the driver answers the personal conveyance warning shown over the main screen
            // Kept to read the stored work orders straight from the provider after edits and
            // check-out, beside the screen and server checks.
            AppComponent component = ((VtApplication) app.app).getAppComponent();
            app.clickDrawerItem("Job sites");
            app.awaitSync();
            app.click(R.id.add_jobsite_btn);
            ((EditText) app.current().findViewById(R.id.add_jobsite_street_address)).setText("1 Main St, Springfield");
            app.click(R.id.add_jobsite_ok);
            app.awaitSync();

            app.clickDrawerItem("Work orders");
            app.awaitSync();
            assertTrue(app.texts(), app.texts().contains("Data requested on"));
            // click returns false when no view with this id is on the dialog or top screen, so a
            // missing add button fails here.
            assertTrue(app.click(R.id.workorderAddNewBtn));
            ((EditText) app.current().findViewById(R.id.workOrderTaskDescriptionEt)).setText("Pour the slab");
            Spinner resources = app.current().findViewById(R.id.workOrderResourceSp);
            // The loop does not break, so when several resources contain "Dana" the last one is
            // selected.
            for (int i = 0; i < resources.getCount(); i++) {
                if (String.valueOf(resources.getItemAtPosition(i)).contains("Dana")) resources.setSelection(i); // the driver
            }
            // Lets the spinner's selection callbacks run on the main looper before OK reads the
            // form.
            app.settle(300);
            app.click(R.id.workOrderOkBtn);
            app.awaitSync();
            JobSitesTest.showRows(app);
            assertTrue(app.texts(), app.texts().contains("Pour the slab"));
            assertTrue(JobSitesTest.records(app, "api/v2/work-orders").contains("Pour the slab"));

            app.clickText("Edit");
            ((EditText) app.current().findViewById(R.id.workOrderTaskDescriptionEt)).setText("Pour the east slab");
            app.click(R.id.workOrderOkBtn);
            app.awaitSync();
            // get(0) holds only while the edit updated the one existing order; an edit that added
            // a second order could make this read the wrong one.
            WorkOrder order = (WorkOrder) component.getWorkOrderProvider().queryAll().get(0);
            assertEquals("Pour the east slab", order.getDescription());
            assertTrue(JobSitesTest.records(app, "api/v2/work-orders").contains("Pour the east slab"));

            JobSitesTest.showRows(app);
            app.clickText("Check in");
            app.click(R.id.workorderCheckInOutBtn);
            // The first tap on the check-in/out button flips its label to "Check out".
            assertTrue(app.texts().contains("Check out"));
            app.awaitSync(); // the check-in is sent
            // Finishing the order screen makes current() fall back to the activity below, so the
            // rows are shown again from the list.
            app.current().finish(); // the driver comes back to the order later to check out
            JobSitesTest.showRows(app);
            app.clickText("Check in");
            app.click(R.id.workorderCheckInOutBtn);
            // button1 is the AlertDialog's positive button; it confirms the check-out.
            app.click(android.R.id.button1);
            app.awaitSync();
            order = (WorkOrder) component.getWorkOrderProvider().queryAll().get(0);
            assertTrue(order.getActualStartTime().getMillis() > 0);
            assertTrue(order.getActualStopTime().isAfter(order.getActualStartTime()));
            String sent = JobSitesTest.records(app, "api/v2/work-orders");
            // Compares the server's JSON with the stored times converted to UTC, in the ISO form
            // DateTime.toString prints, so a zone or format change in what is sent fails here.
            assertTrue(sent, sent.contains("\"actualStartTime\":\"" + order.getActualStartTime().toDateTime(DateTimeZone.UTC) + "\"")
                    && sent.contains("\"actualStopTime\":\"" + order.getActualStopTime().toDateTime(DateTimeZone.UTC) + "\""));
            app.current().finish();

            // A maps app is installed; the driver taps Navigate on the order.
            ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("google.navigation");
            // Registers an activity for ACTION_VIEW with the google.navigation scheme, so a
            // navigation intent resolves to an installed app.
            shadowOf(app.app.getPackageManager()).addActivityIfNotPresent(maps);
            shadowOf(app.app.getPackageManager()).addIntentFilterForActivity(maps, filter);
            JobSitesTest.showRows(app);
            // performClick is called directly rather than through click: click would settle, and
            // settle takes the next started activity and tries to load the maps class, which does
            // not exist here.
            app.current().findViewById(R.id.workorderActionNavigateBtn).performClick();
            Intent started = shadowOf(app.app).getNextStartedActivity();
            // The address goes in unencoded, exactly as typed for the job site.
            assertEquals("google.navigation:q=1 Main St, Springfield", started.getData().toString());

            app.clickText("Delete");
            app.click(android.R.id.button1);
            app.awaitSync();
            JobSitesTest.showRows(app);
            assertTrue(app.texts(), app.texts().contains("No work orders"));
            // Once deleted, the order's description no longer appears in what the server holds.
            assertFalse(JobSitesTest.records(app, "api/v2/work-orders").contains("Pour the east slab"));
        }
    }

    @Test
    public void editingAnOrderKeepsItsInternalFields() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.click(R.id.personalUseYesBtn);
            app.clickDrawerItem("Job sites");
            app.awaitSync();
            JobSitesTest.addJobSite(app, "1 Main St, Springfield", "Main St");
            // The office sends the driver an order at that job site with a custom field and an internal one.
            String site = JobSitesTest.records(app, "api/v2/job-sites").replaceAll("(?s).*\"id\":(\\d+).*", "$1");
            app.server.post("api/v2/work-orders", "[{\"description\":\"Pour the slab\",\"userId\":1,\"jobSiteId\":" + site + ",\"requestedStartTime\":\""
                    + DateTime.now(DateTimeZone.UTC) + "\",\"fields\":{\"Mix\":\"4000 psi\",\"__signatureRequired\":\"true\"}}]");
            app.clickDrawerItem("Work orders");
            app.awaitSync();
            JobSitesTest.showRows(app);
            app.clickText("Edit");
            // Takes the first row of the custom fields as Mix and its second child as the value's
            // EditText.
            ViewGroup row = (ViewGroup) ((ViewGroup) app.current().findViewById(R.id.customFieldContainer)).getChildAt(0);
            ((EditText) row.getChildAt(1)).setText("5000 psi");
            app.click(R.id.workOrderOkBtn);
            app.awaitSync();
            String sent = JobSitesTest.records(app, "api/v2/work-orders");
            // Both fields must reach the server: the edited Mix value and the internal field the
            // form did not touch.
            assertTrue(sent, sent.contains("\"Mix\":\"5000 psi\"") && sent.contains("\"__signatureRequired\":\"true\""));
        }
    }
}
