package com.solnonia.hvat.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.jobsite.JobSitesTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: from the drawer's "Work orders", a work order is added, checked in and out (stored and sent), then deleted. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrdersTest {

    @Test
    public void workOrderIsAddedCheckedInAndOutAndDeleted() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            app.click(R.id.personalUseYesBtn); // the driver answers the personal conveyance warning shown over the main screen
            AppComponent component = ((VtApplication) app.app).getAppComponent();
            JobSite site = new JobSite();
            site.setFullAddress("1 Main St, Springfield");
            site.setRestState(RestState.DIRTY);
            component.getJobSiteDbHelper().save(site);

            app.clickDrawerItem("Work orders");
            assertTrue(app.click(R.id.workorderAddNewBtn));
            ((EditText) app.current().findViewById(R.id.workOrderTaskDescriptionEt)).setText("Pour the slab");
            Spinner resources = app.current().findViewById(R.id.workOrderResourceSp);
            for (int i = 0; i < resources.getCount(); i++) {
                if (String.valueOf(resources.getItemAtPosition(i)).contains("Dana")) resources.setSelection(i); // the driver
            }
            app.settle(300);
            app.click(R.id.workOrderOkBtn);
            app.settle(1000);
            assertTrue(app.texts(), app.texts().contains("Pour the slab"));

            app.clickText("Check in");
            app.click(R.id.workorderCheckInOutBtn);
            assertTrue(app.texts().contains("Check out"));
            app.awaitSync(); // the check-in is sent
            app.current().finish(); // the driver comes back to the order later to check out
            app.clickText("Check in");
            app.click(R.id.workorderCheckInOutBtn);
            app.click(android.R.id.button1);
            app.awaitSync();

            WorkOrder order = (WorkOrder) component.getWorkOrderDbHelper().queryAll().get(0);
            assertTrue(order.getActualStopTime().isAfter(order.getActualStartTime()));
            assertTrue(JobSitesTest.records(app, "api/v2/work-orders").contains("Pour the slab"));

            app.current().finish();
            app.clickText("Delete");
            app.click(android.R.id.button1);
            for (long end = System.currentTimeMillis() + 30_000; !app.texts().contains("No work orders") && System.currentTimeMillis() < end; ) app.settle(300);
            assertTrue(app.texts(), app.texts().contains("No work orders"));
        }
    }
}
