package com.solnonia.drivertraq.viewlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.DateFormatter;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 13, 14 and 15 from the main screen's logs drawer: view a day, add an event, certify a day. */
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

    /** Job 14: the day's "create event" button opens the event dialog, whose OK stores the new event. */
    @Test
    public void newEventFromTheDaysLogIsStored() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            DriverHistoryProvider histories = new DriverHistoryProvider(app.app);
            long userId = VtApplication.Companion.appState(app.app).getForegroundSession().getUserId();
            int before = histories.queryByUserId(userId).size();
            card(app, 0, R.id.gridView).performClick();
            app.settle(500);

            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.fabCreateDutyButton);
            ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
            app.settle(300);

            assertEquals(before + 1, histories.queryByUserId(userId).size());
            assertEquals(app.app.getString(R.string.alert_created_new_event), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Job 15: "certify" on yesterday's card, then "Agree", prints the log to PDF and stores the day certified. */
    @Test
    public void certifyFromTheLogsDrawerStoresTheDayCertified() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            LocalDate yesterday = LocalDate.now().minusDays(1);
            card(app, 1, R.id.certifyBT).performClick();
            app.settle(300);
            app.click(R.id.okBtn);
            String certified = app.app.getString(R.string.certify_log_success_message);
            for (int i = 0; i < 40 && !certified.equals(ShadowToast.getTextOfLatestToast()); i++) app.settle(500);

            Cursor day = app.app.getContentResolver().query(ProviderContract.DriverDailyContract.getUri(),
                    new String[] {"certified"}, "log_date=?", new String[] {yesterday.toString()}, null);
            assertTrue(day.moveToFirst());
            assertEquals(1, day.getInt(0));
            assertEquals(certified, ShadowToast.getTextOfLatestToast());
        }
    }
}
