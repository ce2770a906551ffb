package com.solnonia.drivertraq.logreview;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solnonia.drivertraq.viewlog.SignedInDriver;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the main screen's "Log review" item starts inspection mode; "Review logs" shows today's log. */
@RunWith(RobolectricTestRunner.class)
public class LogReviewJobTest {

    @Test
    public void logReviewShowsTodaysLogForTheOfficer() {
        SignedInDriver run = new SignedInDriver();
        ListView items = run.drawer.findViewById(R.id.navigation_items);
        for (int i = 0; i < items.getCount(); i++) {
            if ("Log review".equals(String.valueOf(items.getItemAtPosition(i)))) items.performItemClick(null, i, i);
        }
        run.settle();
        RoadsideInspectionStartActivity start = run.startNext(RoadsideInspectionStartActivity.class);
        assertTrue(run.app.getAppComponent().getDevicePrefs().isRoadsideInspectionMode());

        start.findViewById(R.id.startInspectionBtn).performClick();
        run.settle();
        RoadsideInspectionActivity review = run.startNext(RoadsideInspectionActivity.class);

        String texts = AppRun.textsOf(review.getWindow().getDecorView());
        assertTrue(texts, texts.contains("SolnoNia"));
        assertTrue(texts, texts.contains("OffDuty"));
    }
}
