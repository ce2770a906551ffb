package com.solnonia.hvat.jobsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Job 35: from the drawer's "Job sites", a job site is added (stored and sent), offers a work order, and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class JobSitesTest {

    @Test
    public void jobSiteIsAddedSentAndDeleted() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            if (app.current() != app.drawer) app.current().finish(); // the warning shown over the main screen
            app.clickDrawerItem("Job sites");
            assertTrue(app.click(R.id.add_jobsite_btn));
            ((EditText) app.current().findViewById(R.id.add_jobsite_street_address)).setText("1 Main St, Springfield");
            ((EditText) app.current().findViewById(R.id.add_jobsite_name)).setText("North plant");
            app.click(R.id.add_jobsite_ok);
            app.settle(2000);

            assertTrue(app.texts(), app.texts().contains("1 Main St, Springfield"));
            JobSiteMapper sites = ((VtApplication) app.app).getAppComponent().getJobSiteDbHelper();
            JobSite site = (JobSite) sites.queryAll().get(0);
            assertEquals("North plant", site.getName());
            assertTrue(records(app, "api/v2/job-sites").contains("\"fullAddress\":\"1 Main St, Springfield\""));

            app.clickText("Create work order");
            assertTrue(app.texts(), app.texts().contains("Add work order\n1 Main St, Springfield"));
            app.current().finish();
            app.settle(300);

            app.clickText("Delete");
            app.click(android.R.id.button1);
            assertFalse(app.texts(), app.texts().contains("1 Main St, Springfield"));
            app.settle(2000);
            assertFalse(records(app, "api/v2/job-sites").contains("1 Main St, Springfield"));
        }
    }

    /** What the server stand-in holds at this path. */
    public static String records(AppRun app, String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + app.server.port + "/" + path)
                .header("Cookie", "JSESSIONID=" + app.server.signIn()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
