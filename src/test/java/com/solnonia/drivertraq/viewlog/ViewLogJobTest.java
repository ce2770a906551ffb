package com.solnonia.drivertraq.viewlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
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
import org.robolectric.shadows.ShadowToast;

/** Jobs 13, 14 and 15 from the main screen's logs drawer: view a day, add an event, certify a day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class ViewLogJobTest {

    private static View row(SignedInDriver run, int position, int id) {
        run.drawer.toggleLogsDrawer();
        run.settle();
        RecyclerView list = run.drawer.findViewById(R.id.slider_menu_logs).findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Job 13: tapping today's grid in the logs drawer opens that day's log on the grid. */
    @Test
    public void logsDrawerOpensTheDaysLog() {
        SignedInDriver run = new SignedInDriver();
        row(run, 0, R.id.gridView).performClick();
        ViewLogActivity log = run.startNext(ViewLogActivity.class);

        String texts = AppRun.textsOf(log.getWindow().getDecorView());
        assertTrue(texts, texts.contains(DateFormatter.formatDate(LocalDate.now())));
        assertTrue(texts, texts.contains("Start hour: 12:00 AM"));
    }

    /** Job 14: the day's "create event" button opens the event dialog, whose OK stores the new event. */
    @Test
    public void newEventFromTheDaysLogIsStored() {
        SignedInDriver run = new SignedInDriver();
        DriverHistoryProvider histories = new DriverHistoryProvider(run.app);
        long userId = run.session().getUserId();
        int before = histories.queryByUserId(userId).size();
        row(run, 0, R.id.gridView).performClick();
        ViewLogActivity log = run.startNext(ViewLogActivity.class);

        log.findViewById(R.id.fabCreateDutyButton).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        run.settle();

        assertEquals(before + 1, histories.queryByUserId(userId).size());
        assertEquals(run.app.getString(R.string.alert_created_new_event), ShadowToast.getTextOfLatestToast());
    }

    /** Job 15: "certify" on yesterday's card, then "Agree", prints the log and stores the day as certified. */
    @Test
    public void certifyFromTheLogsDrawerStoresTheDayCertified() throws Exception {
        SignedInDriver run = new SignedInDriver();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        row(run, 1, R.id.certifyBT).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        for (int i = 0; i < 6; i++) run.settle();

        Cursor day = run.app.getContentResolver().query(ProviderContract.DriverDailyContract.getUri(),
                new String[] {"certified"}, "log_date=?", new String[] {yesterday.toString()}, null);
        assertTrue(day.moveToFirst());
        assertEquals(1, day.getInt(0));
        assertEquals(run.app.getString(R.string.certify_log_success_message), ShadowToast.getTextOfLatestToast());
    }
}
