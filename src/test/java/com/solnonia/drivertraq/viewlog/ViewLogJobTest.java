package com.solnonia.drivertraq.viewlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.util.DateFormatter;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 13 from the main screen's logs drawer: view a day's log on the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class ViewLogJobTest {

    /** Opens the logs drawer as the dashboard's LOGS button does and returns this view of the day's card. */
    static View card(AppRun app, int day, int id) throws Exception {
        ((MainActivityDrawer) app.drawer).toggleLogsDrawer();
        app.settle(300);
        RecyclerView list = app.drawer.findViewById(R.id.slider_menu_logs).findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the app's double-tap guard
        return list.findViewHolderForAdapterPosition(day).itemView.findViewById(id);
    }

    /** Job 13: tapping today's grid in the logs drawer opens that day's log on the grid. */
    @Test
    public void logsDrawerOpensTheDaysLog() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            card(app, 0, R.id.gridView).performClick();
            app.settle(500);

            assertEquals(ViewLogActivity.class, app.current().getClass());
            String texts = app.texts();
            assertTrue(texts, texts.contains(DateFormatter.formatDate(LocalDate.now())));
            assertTrue(texts, texts.contains("Start hour: 12:00 AM"));
        }
    }
}
