/*
 * Runs the job-site screen end to end under Robolectric: sign in, add two sites, edit one, create
 * a work order from it, then delete it. After each change it checks the screen text, and often the
 * local database or the local server's records too. awaitSync() runs after each change so
 * records() reads what the sync has already sent. showRows(), addJobSite() and records() are
 * public static so other tests can reuse them.
 */
package com.solnonia.hvat.jobsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: from the drawer's "Job sites", job sites are added and edited (stored and sent), one gives a work order (sent), and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class JobSitesTest {

    @Test
    public void jobSitesAreAddedEditedSentAndGiveAWorkOrder() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            // Only an activity on top of the drawer is finished, so the drawer item can be clicked
            // next.
            if (app.current() != app.drawer) app.current().finish(); // the warning shown over the main screen
            app.clickDrawerItem("Job sites");
            app.awaitSync();
            addJobSite(app, "742 Evergreen Terrace, Springfield, OR 97477", "North plant");
            addJobSite(app, "1600 Industrial Pkwy, Dayton, OH 45414", "Dayton depot");
            showRows(app);
            // The trailing newline shows the Dayton address stands as a whole row text.
            assertTrue(app.texts(), app.texts().contains("1600 Industrial Pkwy, Dayton, OH 45414\n") && app.texts().contains("742 Evergreen"));
            String sent = records(app, "api/v2/job-sites");
            assertTrue(sent, sent.contains("742 Evergreen Terrace") && sent.contains("1600 Industrial Pkwy"));

            // Address sort compares text, and "1600" comes before "742" because '1' sorts before
            // '7', so the first Edit belongs to Dayton.
            app.clickText("Edit"); // the rows are sorted by address: Dayton first
            ((EditText) app.current().findViewById(R.id.add_jobsite_name)).setText("Dayton depot North");
            app.click(R.id.add_jobsite_ok);
            app.awaitSync();
            // The mapper reads the local database, which shows the edit was stored as well as
            // sent.
            JobSiteMapper sites = ((VtApplication) app.app).getAppComponent().getJobSiteMapper();
            String names = "";
            for (Object site : sites.queryAll()) names += ((JobSite) site).getName() + "\n";
            assertTrue(names, names.contains("Dayton depot North"));
            // The server's JSON must carry the new name as a whole name field.
            assertTrue(records(app, "api/v2/job-sites"), records(app, "api/v2/job-sites").contains("\"name\":\"Dayton depot North\""));

            showRows(app);
            // The first row is still Dayton; the header checked next confirms which site the order
            // is for.
            app.clickText("Create work order");
            assertTrue(app.texts(), app.texts().contains("Add work order\n1600 Industrial Pkwy, Dayton, OH 45414"));
            ((EditText) app.current().findViewById(R.id.workOrderTaskDescriptionEt)).setText("Deliver 8 yards");
            app.click(R.id.workOrderOkBtn);
            app.awaitSync();
            String orders = records(app, "api/v2/work-orders");
            assertTrue(orders, orders.contains("Deliver 8 yards"));

            showRows(app);
            app.clickText("Delete");
            // button1 is the dialog's positive button, which confirms the deletion.
            app.click(android.R.id.button1);
            // The list is laid out again before the check, or it would still show the deleted
            // row's old text.
            showRows(app);
            assertFalse(app.texts(), app.texts().contains("1600 Industrial Pkwy"));
            app.awaitSync();
            // After the sync, the server must no longer hold the deleted address.
            assertFalse(records(app, "api/v2/job-sites").contains("1600 Industrial Pkwy"));
        }
    }

    /** Lays the list out, as the screen does when it draws its changed rows. */
    public static void showRows(AppRun app) {
        View list = app.current().findViewById(android.R.id.list);
        // measure(0, 0) uses unspecified size specs; the layout bounds of 1080 by 4000 give the
        // rows room to be created, so their text can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
    }

    public static void addJobSite(AppRun app, String address, String name) throws Exception {
        assertTrue(app.click(R.id.add_jobsite_btn));
        ((EditText) app.current().findViewById(R.id.add_jobsite_street_address)).setText(address);
        ((EditText) app.current().findViewById(R.id.add_jobsite_name)).setText(name);
        app.click(R.id.add_jobsite_ok);
        app.awaitSync();
    }

    /** What the server stand-in holds at this path. */
    public static String records(AppRun app, String path) throws Exception {
        // Each call signs in to the local server again and sends that session's JSESSIONID cookie.
        Request request = new Request.Builder().url("http://127.0.0.1:" + app.server.port + "/" + path)
                .header("Cookie", "JSESSIONID=" + app.server.signIn()).build();
        // try-with-resources closes the response after its body is read as one string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}

