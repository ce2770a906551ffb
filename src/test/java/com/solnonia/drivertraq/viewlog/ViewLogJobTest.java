package com.solnonia.drivertraq.viewlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.cyclemap.DriverLogAdapter;
import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.dvir.DvirJobTest;
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.dailylog.EmailLogsJobTest;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.preferences.AppPreferenceFragment;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.HosHistoryUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Jobs 13, 14 and 15 from the main screen's logs drawer: view a day, add an event, certify a day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWebView.class, HostAccountManager.class})
public class ViewLogJobTest {

    /** Taps the dashboard's LOGS button, which opens the logs drawer, and returns this view of the day's card. */
    static View card(AppRun app, int day, int id) throws Exception {
        openLogs(app);
        RecyclerView list = app.drawer.findViewById(R.id.slider_menu_logs).findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.draw(new Canvas(Bitmap.createBitmap(1080, 4000, Bitmap.Config.ARGB_8888))); // every card drawn, as the open drawer shows them
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the app's double-tap guard
        return list.findViewHolderForAdapterPosition(day).itemView.findViewById(id);
    }

    /** The date of this card, as the app (its user's time zone) gives it. */
    static LocalDate dateOf(AppRun app, int day) {
        RecyclerView list = app.drawer.findViewById(R.id.slider_menu_logs).findViewById(R.id.recyclerView);
        return ((DriverLogAdapter) list.getAdapter()).getDriverLog(day).getLogDate();
    }

    /** Taps the dashboard's LOGS button; the drawer slides in as a device's frames move it (Robolectric draws none). */
    public static void openLogs(AppRun app) throws Exception {
        tap(app, app.app.getString(R.string.main_hos_logs));
        ((DrawerLayout) app.drawer.findViewById(R.id.drawer_layout)).openDrawer(app.drawer.findViewById(R.id.slider_menu_logs), false);
        app.settle(200);
    }

    /** Taps the control with this id, or else with this word, as a user does: AppRun.tapLater. */
    public static void tap(AppRun app, Object idOrWord) throws Exception {
        app.tapLater(idOrWord);
    }

    /** Job 13: the dashboard's LOGS opens the logs drawer; today's card opens to its recap and inspections; its grid opens that day's log on the grid. */
    @Test
    public void logsDrawerOpensTheDaysLog() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            openLogs(app); // the first card, today's, is open
            tap(app, R.id.recapBT);
            assertTrue(app.texts(), app.texts().contains(app.app.getString(R.string.daily_recap_title)));
            tap(app, app.app.getString(R.string.ok));
            tap(app, R.id.addInspectionBT);
            assertEquals(SelectDvirFormActivity.class, app.current().getClass());
            app.current().onBackPressed();
            app.settle(300);
            tap(app, R.id.gridView);
            app.settle(200);
            LocalDate today = dateOf(app, 0);

            assertEquals(ViewLogActivity.class, app.current().getClass());
            String texts = app.texts();
            assertTrue(texts, texts.contains(DateFormatter.formatDate(today)));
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
            app.click(R.id.newEventBt);
            DialogFragment change = (DialogFragment) ((AppCompatActivity) app.current()).getSupportFragmentManager()
                    .findFragmentByTag("HistoryChangeDialog");
            change.getDialog().findViewById(R.id.PositiveBtn).performClick();
            app.settle(300);

            assertEquals(before + 1, histories.queryByUserId(userId).size());
            assertEquals(app.app.getString(R.string.alert_created_new_event), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Job 14: a new event stepped back a quarter hour with the left arrow, then forward to now with the right, is a current event: no edit reason, stored unedited. */
    @Test
    public void newEventSteppedBackToNowIsACurrentEvent() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            DriverHistoryProvider histories = new DriverHistoryProvider(app.app);
            long userId = VtApplication.Companion.appState(app.app).getForegroundSession().getUserId();
            List<UUID> before = new ArrayList<>();
            for (IDriverHistory history : histories.queryByUserId(userId)) before.add(history.getUuid());
            card(app, 0, R.id.gridView).performClick();
            app.settle(500);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.newEventBt);
            Dialog change = changeDialog(app);
            change.findViewById(R.id.arrow_leftIB).performClick();
            assertEquals(View.VISIBLE, change.findViewById(R.id.editReasonFieldWrapper).getVisibility());
            for (int step = 0; step < 100 && change.findViewById(R.id.arrow_rightIB).isEnabled(); step++) change.findViewById(R.id.arrow_rightIB).performClick();

            assertEquals(View.GONE, change.findViewById(R.id.editReasonFieldWrapper).getVisibility());
            change.findViewById(R.id.PositiveBtn).performClick();
            app.settle(300);
            List<String> added = new ArrayList<>();
            for (IDriverHistory history : histories.queryByUserId(userId))
                if (!before.contains(history.getUuid())) added.add(history.getEventType() + " edited " + history.isEdited());
            assertEquals(List.of("OffDuty edited false"), added);
        }
    }

    /** Job 14 in yard moves: the day's "create event" proposes On Duty, the status yard moves keeps. */
    @Test
    public void newEventInYardMovesProposesOnDuty() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            AppRun app = run.app;
            String allowYm = app.app.getString(R.string.account_prop_hos_yardmoves_show); // the carrier allows yard moves; its push brings it
            app.pushAccountProperties("[{\"name\":\"" + allowYm + "\",\"value\":\"true\"}]");
            AccountPropertyReader properties = run.application.getAppComponent().getAccountPropertyReader();
            for (long end = System.currentTimeMillis() + 30_000; !properties.isYardMovesAllowed() && System.currentTimeMillis() < end; ) app.settle(300);
            app.awaitSync();
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.yardMovesCv);
            run.type(R.id.noteET, "to dock 4");
            run.tap(R.id.changeStatusSaveBtn);
            app.settle(500);

            card(app, 0, R.id.gridView).performClick();
            app.settle(500);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.newEventBt);

            assertEquals(EventType.OnDuty, ((Spinner) changeDialog(app).findViewById(R.id.history_changeSP)).getSelectedItem());
        }
    }

    /** Job 14 on the grid: the driver drags an event's start handle, a pixel a move as a slow finger goes, and it follows. */
    @Test
    public void gridHandleFollowsASlowDrag() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            AppRun app = run.app;
            DateTimeZone zone = run.dashboard.getUserPrefs().getTimeZone();
            DateTime yesterday = LocalDate.now(zone).minusDays(1).toDateTimeAtStartOfDay(zone);
            run.sendHistory(EventType.OnDuty, yesterday.plusHours(8), EventType.OffDuty, yesterday.plusHours(12));
            app.clickDrawerItem("Settings"); // HOS settings: "Edit logs on the grid", kept on leaving the screen
            AppPreferencesActivity settings = run.await(AppPreferencesActivity.class);
            app.settle(300);
            ((AppPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder))
                    .findPreference(app.app.getString(R.string.preference_title_hos)).performClick();
            app.settle(300);
            tap(app, R.id.useGridViewEditing);
            for (int back = 0; back < 2; back++) { // to the headers, then the main screen
                settings.getOnBackPressedDispatcher().onBackPressed();
                app.settle(300);
            }

            card(app, 1, R.id.gridView).performClick(); // yesterday's log; its on-duty event opens on the grid
            app.settle(500);
            RecyclerView list = app.current().findViewById(R.id.list);
            app.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editEventsBtn));
            GridView grid = app.current().findViewById(R.id.gridView);
            assertEquals(yesterday.plusHours(8), grid.getLeftHandleTs());
            float x = grid.getWidth() / 4f, y = grid.getHeight() / 2f;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int move = 1; move <= 40; move++) grid.dispatchTouchEvent(MotionEvent.obtain(0, move, MotionEvent.ACTION_MOVE, x - move, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 41, MotionEvent.ACTION_UP, x - 40, y, 0));

            assertTrue(String.valueOf(grid.getLeftHandleTs()), grid.getLeftHandleTs().isBefore(yesterday.plusHours(7)));

            tap(app, R.id.editHistoryCancelBtn); // the + menu's "new event" opens the grid's panel with no status picked; the driver picks one
            ((FloatingActionMenu) app.current().findViewById(R.id.fabMenu)).open(false);
            tap(app, R.id.fabCreateDutyButton);
            RadioGroup status = app.current().findViewById(R.id.statusRadioGroup);
            assertEquals(-1, status.getCheckedRadioButtonId());
            tap(app, R.id.onDutyEventCv);
            assertEquals(R.id.onDutyEventCv, status.getCheckedRadioButtonId());
        }
    }

    /** Job 13 on the grid, whose debug marks tell the rests apart: an hour off duty before going back on duty is a break, not the off duty that resets the shift. */
    @Test
    public void hourOffDutyIsABreakButNoShiftReset() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            DateTimeZone zone = run.dashboard.getUserPrefs().getTimeZone();
            DateTime yesterday = LocalDate.now(zone).minusDays(1).toDateTimeAtStartOfDay(zone);
            run.sendHistory(EventType.OnDuty, yesterday.plusHours(8), EventType.OffDuty, yesterday.plusHours(12), EventType.OnDuty, yesterday.plusHours(13));
            IHosAlgorithm hos = run.application.getAppComponent().getUserSessionManager().getForegroundSession().getHosAlgorithm();
            IDriverHistory back = hos.getHistories().get(hos.indexOfHistory(yesterday.plusHours(13)));

            assertTrue(HosHistoryUtils.isOffDutyBreakSatisfied(hos, back));
            assertFalse(HosHistoryUtils.isGenericOffDutyBreakSatisfied(hos, back));
        }
    }

    /** The event dialog open on top of the day's log. */
    static Dialog changeDialog(AppRun app) {
        return ((DialogFragment) ((AppCompatActivity) app.current()).getSupportFragmentManager().findFragmentByTag("HistoryChangeDialog")).getDialog();
    }

    /** The day's event dialog for the event in this row of the day's list (row 0 is the day's start). */
    static Dialog editRow(AppRun app, int row) throws Exception {
        RecyclerView list = app.current().findViewById(R.id.list);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (long end = System.currentTimeMillis() + 10_000; list.findViewHolderForAdapterPosition(row) == null && System.currentTimeMillis() < end; ) app.settle(100); // the list's next frame shows a changed day
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(row);
        assertTrue("row " + row + " is not shown; the list is " + list.getWidth() + "x" + list.getHeight(), shown != null);
        app.tap(shown.itemView.findViewById(R.id.editEventsBtn));
        app.settle(200);
        return changeDialog(app);
    }

    /** Job 14: two synced events edited in their dialog: a note is kept on the event, a new status supersedes it once its odometer is given. */
    @Test
    public void editedEventsAreStoredAsTheirNewVersion() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            card(app, 0, R.id.gridView).performClick();
            app.settle(500);
            for (int event = 0; event < 2; event++) { // on duty at the last quarter hour, then off duty now
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                app.click(R.id.newEventBt);
                if (event == 0) changeDialog(app).findViewById(R.id.arrow_leftIB).performClick();
                ((Spinner) changeDialog(app).findViewById(R.id.history_changeSP)).setSelection(event == 0 ? 3 : 0);
                changeDialog(app).findViewById(R.id.PositiveBtn).performClick();
                app.settle(300);
            }
            app.awaitSync(); // the server gives both their ids

            Dialog note = editRow(app, 1);
            ((EditText) note.findViewById(R.id.noteET)).setText("Fuel stop");
            note.findViewById(R.id.PositiveBtn).performClick();
            app.settle(300);
            assertEquals(app.app.getString(R.string.alert_modified_exiting_event), ShadowToast.getTextOfLatestToast());
            app.awaitSync(); // an edit made while a sync runs waits for the next one
            Dialog status = editRow(app, 3); // row 2 is the sign-in remark that an ELD log lists
            ((Spinner) status.findViewById(R.id.history_changeSP)).setSelection(2); // driving, with no odometer
            ((EditText) status.findViewById(R.id.odometerET)).setText("");
            status.findViewById(R.id.PositiveBtn).performClick();
            app.settle(300);
            assertEquals(app.app.getString(R.string.es_error_odometer_empty), String.valueOf(((EditText) status.findViewById(R.id.odometerET)).getError()));
            ((EditText) status.findViewById(R.id.odometerET)).setText("12");
            status.findViewById(R.id.PositiveBtn).performClick();
            List<String> expected = List.of("OnDuty Active Fuel stop true", "OffDuty InactiveChanged  true", "Driving Active  true");
            List<UUID> events = new ArrayList<>();
            List<String> versions = versions(app, events);
            for (long end = System.currentTimeMillis() + 60_000; !versions.equals(expected) && System.currentTimeMillis() < end; app.settle(500)) versions = versions(app, events);

            assertEquals(expected, versions);
            assertEquals(events.get(1), events.get(2));
        }
    }

    /** The driver's events' versions as stored (type, status, note, synced), and which event each belongs to. */
    static List<String> versions(AppRun app, List<UUID> events) {
        List<String> versions = new ArrayList<>();
        events.clear();
        for (IDriverHistory version : new DriverHistoryProvider(app.app).queryByUserId(1L)) {
            if (version.getEventType() == EventType.Remark) continue;
            versions.add(version.getEventType() + " " + version.getRecordStatus() + " " + version.getNote() + " " + (version.getServerId() > 0));
            events.add(version.getUuid());
        }
        return versions;
    }

    /** "certify" on this day's card, then the dialog's OK. */
    static void certify(AppRun app, int day) throws Exception {
        card(app, day, R.id.certifyBT).performClick();
        app.settle(300);
        Fragment helper = ((AppCompatActivity) app.drawer).getSupportFragmentManager().findFragmentByTag("CertifyLogFragmentHelper");
        DialogFragment agree = (DialogFragment) helper.getChildFragmentManager().findFragmentByTag("CertifyLogDialog");
        agree.getDialog().findViewById(R.id.okBtn).performClick();
    }

    /**
     * Job 15: "certify" on yesterday's card, then the dialog's OK: a driver with no signature yet signs on the pad; the
     * log is printed to PDF with the signature, the day stored certified and uploaded. The next day's certify asks no more.
     */
    @Test
    public void certifyFromTheLogsDrawerStoresAndUploadsTheDayCertified() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            certify(app, 1);
            LocalDate day = dateOf(app, 1);
            String signature = DvirJobTest.sign(app, app.drawer);
            String certified = app.app.getString(R.string.certify_log_success_message);
            boolean uploaded = false; // the daily sync sends the day certified to the server
            for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !uploaded; ) {
                app.settle(500);
                for (JsonElement daily : JsonParser.parseString(app.server.records("api/v2/driver-dailies")).getAsJsonArray()) {
                    JsonObject sent = daily.getAsJsonObject();
                    uploaded |= day.toString().equals(sent.get("logDate").getAsString()) && sent.get("certified").getAsBoolean();
                }
            }

            assertEquals(certified, ShadowToast.getTextOfLatestToast());
            try (Cursor stored = app.app.getContentResolver().query(ProviderContract.DriverDailyContract.getUri(),
                    new String[] {"certified"}, "log_date=?", new String[] {day.toString()}, null)) {
                assertTrue(stored.moveToFirst());
                assertEquals(1, stored.getInt(0));
            }
            assertTrue("the certified day did not reach the server", uploaded);
            assertTrue("the printed log carries the signature", HostWebView.lastPage.contains("data:image/png;base64," + signature));

            certify(app, 2);
            app.settle(300);
            String started = "";
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app.drawer).getNextStartedActivityForResult()) != null; ) started += next.intent.getComponent();
            assertFalse("the stored signature is asked for again", started.contains("SignatureActivity"));
        }
    }

    /** The calls the stand-in got at the certified-log path, once one of them has this method and names this day (a minute at most). */
    static String certifiedLogCalls(AppRun app, String method, String day) throws Exception {
        return EmailLogsJobTest.await(app, () -> {
            String received = app.server.records("standin/received?path=api/v2/certified-logs");
            for (JsonElement call : JsonParser.parseString(received).getAsJsonArray()) {
                JsonObject sent = call.getAsJsonObject();
                if (method.equals(sent.get("method").getAsString()) && (sent.get("body").getAsString() + sent.get("query")).contains(day)) return received;
            }
            return null;
        });
    }

    /** Job 15: the certified day's sync sends its printed log (the PDF) to the server. */
    @Test
    public void certifiedDaySendsItsPrintedLog() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            certify(app, 1);
            DvirJobTest.sign(app, app.drawer);

            assertTrue(certifiedLogCalls(app, "POST", dateOf(app, 1).toString()).contains("%PDF"));
        }
    }

    /** Job 15: a certified day's "certify" offers to uncertify; "uncertify now" has the server remove the day's printed log. */
    @Test
    public void uncertifiedDayHasItsPrintedLogRemoved() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            certify(app, 1);
            DvirJobTest.sign(app, app.drawer);
            app.awaitSync();
            card(app, 1, R.id.certifyBT).performClick();
            app.settle(300);
            app.tap(((AlertDialog) ((DialogFragment) ((AppCompatActivity) app.drawer).getSupportFragmentManager()
                    .findFragmentByTag("ConfirmUncertifyDialog")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

            certifiedLogCalls(app, "DELETE", dateOf(app, 1).toString());
        }
    }

    /** Job 14: the office's edit request comes with the refresh; certifying lists it, and the driver's accept makes it the active version. */
    @Test
    public void officeEditRequestAcceptedBecomesTheActiveEvent() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            JsonObject request = JsonParser.parseString(app.server.records("api/v2/driver-history")).getAsJsonArray().get(0).getAsJsonObject();
            String uuid = request.get("uuid").getAsString();
            request.remove("id"); // a new version of the driver's event: same uuid, a new server id
            request.addProperty("recordOrigin", "EditRequest");
            request.addProperty("recordStatus", "InactiveChangeRequested");
            request.addProperty("regulationMode", "ELD");
            app.server.post("api/v2/driver-history", "[" + request + "]");
            shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh);
            app.awaitSync();

            card(app, 1, R.id.certifyBT).performClick(); // certifying first asks to answer the pending edits
            app.settle(300);
            FragmentManager fragments = ((AppCompatActivity) app.drawer).getSupportFragmentManager();
            assertNull("the refresh sync failed", fragments.findFragmentByTag("TAG_SYNC_RETRY_DIALOG"));
            ListView suggestions = ((DialogFragment) fragments.findFragmentByTag("HistorySuggestionsDialog")).getDialog().findViewById(android.R.id.list);
            assertEquals("Personnel", ((TextView) suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.listViewFromTV)).getText());
            suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.listViewAcceptBtn).performClick();
            app.settle(300);
            AlertDialog accept = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("EditSuggestionAccept")).getDialog();
            app.tap(accept.findViewById(R.id.noteET)); // the note, below the changes, in reach
            ((EditText) accept.findViewById(R.id.noteET)).setText("Agreed");
            app.tap(accept.getButton(AlertDialog.BUTTON_POSITIVE));
            app.settle(300);

            List<String> versions = new ArrayList<>(); // the event's versions, original first
            for (IDriverHistory version : new DriverHistoryProvider(app.app).queryByUserId(1L))
                if (uuid.equals(String.valueOf(version.getUuid()))) versions.add(version.getRecordOrigin() + " " + version.getRecordStatus());
            assertEquals(List.of("Driver InactiveChanged", "EditRequest Active"), versions);
        }
    }
}
