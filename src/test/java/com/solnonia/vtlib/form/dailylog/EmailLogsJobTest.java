package com.solnonia.vtlib.form.dailylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.viewlog.ViewLogJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.FileStorageUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 16: the logs drawer's multi-select "email" prints the selected certified logs to PDF and has the server e-mail them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class EmailLogsJobTest {
    @Test
    public void selectedLogIsPrintedAndSentByTheServer() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            // The driver goes on duty with a note; then today's log is certified; the driver goes on once its sync is done.
            VtApplication vt = (VtApplication) app.app;
            IUserSession session = VtApplication.Companion.appState(vt).getForegroundSession();
            String note = "Pre-trip at yard 4";
            app.tapLater(R.id.dutyStatusLL);
            app.tapLater(R.id.onDutyEventCv);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.noteET)).setText(note);
            app.tapLater(R.id.changeStatusSaveBtn);
            await(app, () -> session.getHosAlgorithm().getHistories().stream().anyMatch(h -> note.equals(h.getRecordLabel())) ? true : null);
            IDriverDaily today = session.getHosAlgorithm().getDriverDaily(LocalDate.now());
            today.setCertified(true);
            vt.getAppComponent().getDriverDailyManager().updateDaily(session, today, true);
            app.awaitSync();
            assertTrue("the sync keeps the day certified", (today = session.getHosAlgorithm().getDriverDaily(LocalDate.now())).isCertified());
            ViewLogJobTest.openLogs(app);
            TextView selected = app.drawer.findViewById(R.id.selectedLogTV);
            ViewLogJobTest.tap(app, app.app.getString(R.string.select_log)); // the first card is today's
            assertEquals("1", selected.getText().toString());
            ViewLogJobTest.tap(app, app.app.getString(R.string.clear_selection));
            assertEquals("0", selected.getText().toString());
            ViewLogJobTest.tap(app, app.app.getString(R.string.select_log));
            // After the tick the day changes: the office's edit of the note's event comes in with a refresh. The tick stays.
            JsonArray events = JsonParser.parseString(app.server.records("api/v2/driver-history")).getAsJsonArray();
            JsonObject edit = events.get(events.size() - 1).getAsJsonObject(); // a new version, for the driver to accept
            edit.remove("id");
            edit.addProperty("recordOrigin", "EditRequest");
            edit.addProperty("recordStatus", "InactiveChangeRequested");
            edit.addProperty("note", "Pre-trip at yard 5");
            app.server.post("api/v2/driver-history", "[" + edit + "]");
            org.robolectric.Shadows.shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh);
            await(app, () -> session.getHosAlgorithm().getHistories().stream().anyMatch(h -> "Pre-trip at yard 5".equals(h.getNote())) ? true : null);
            assertEquals("1", selected.getText().toString());
            ViewLogJobTest.tap(app, app.app.getString(R.string.ri_email_logs_btn));
            // The log is printed to its PDF; the e-mail screen asks for the recipients.
            Dialog email = await(app, () -> lastShown(R.id.emailAddressET));
            File pdf = FileStorageUtils.getDailyLogFile(app.app, today);
            assertTrue(pdf + " is written", pdf.length() > 0);
            // The page printed (temp.html): the day's grid, each label beside its value, the events in the table, no
            // marker or display value left as text where it shows (the cycle's table is hidden outside Canada).
            String page = HostWebView.lastPage;
            String shown = page.replaceAll("(?s)<style>.*?</style>", "").replaceAll("(?s)<(\\w+) [^>]*display: none[^>]*>.*?</\\1>", "")
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
            boolean grid = false;
            for (Matcher img = Pattern.compile("<img src=\"data:image/png;base64,([^\"]+)\"").matcher(page); img.find(); ) {
                byte[] png = Base64.getMimeDecoder().decode(img.group(1));
                Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
                grid |= image != null && image.getWidth() == 1000 && image.getHeight() == 300;
            }
            assertTrue("no grid image on " + shown, grid);
            assertTrue(shown, Pattern.compile(app.app.getString(R.string.pdf_daily_log_carrier) + "</td>\\s*<td>Stand-in Carrier</td>").matcher(page).find());
            int at = page.indexOf(">" + note + "</td>");
            assertTrue(shown, at > 0 && page.lastIndexOf("<table", at) > page.lastIndexOf("</table>", at) && page.lastIndexOf("<tr>", at) > page.lastIndexOf("</tr>", at));
            Matcher left = Pattern.compile("#\\w+#|\\b(none|inline-table|table-cell|block)\\b")
                    .matcher(shown.replace(app.app.getString(R.string.pdf_daily_log_exception) + " none ", "")); // no exceptions claimed
            assertFalse(shown, left.find());
            // The page's words: the driver's certification statement, USDOT; no label reads its resource name aloud.
            assertTrue(shown, shown.contains(app.app.getString(R.string.certification_message)) && shown.contains("USDOT"));
            assertFalse(shown, Pattern.compile("Usdot|Eld id|Driver id|vin\\b|Start end|event legend|Shipping (doc title|doc location|certify|drivers|agent|note)").matcher(shown).find());
            ((EditText) email.findViewById(R.id.emailAddressET)).setText("officer@dot.example");
            email.findViewById(R.id.okBtn).performClick();
            String sent = await(app, () -> { String s = app.server.records("standin/received?path=api/v2/certified-logs/send-email"); return s.contains("%PDF") ? s : null; });
            assertTrue(sent, sent.contains("officer@dot.example") && sent.contains(pdf.getName()) && sent.contains(LocalDate.now().toString()));
        }
    }

    /** With a co-driver signed in (the drawer's "Add driver"), the printed log names the co-driver in the name field and gives the co-driver's ID in the ID field. */
    @Test
    public void coDriverIsPrintedByNameAndById() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            AppRun app = run.app;
            UserSessionManager sessions = run.signInCoDriver();
            // The co-driver drives now; the driver is the co-driver on today's log, which is certified, then printed.
            IUserSession session = sessions.getForegroundSession();
            IDriverDaily today = session.getHosAlgorithm().getDriverDaily(LocalDate.now());
            today.setCertified(true);
            run.application.getAppComponent().getDriverDailyManager().updateDaily(session, today, true);
            app.awaitSync();
            ViewLogJobTest.openLogs(app);
            ViewLogJobTest.tap(app, app.app.getString(R.string.select_log));
            ViewLogJobTest.tap(app, app.app.getString(R.string.ri_email_logs_btn));
            await(app, () -> lastShown(R.id.emailAddressET));
            String page = HostWebView.lastPage;
            assertTrue(page, page.contains(">" + app.app.getString(R.string.pdf_daily_log_co_driver_name) + "</td><td>Dana Driver</td>"));
            assertTrue(page, page.contains(">" + app.app.getString(R.string.pdf_daily_log_co_driver_id) + "</td><td>driver@standin.example</td>"));
        }
    }

    static Dialog lastShown(int id) { // the last dialog of this run that shows a view with this id
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    /** Lets the app run until this gives a value, for up to 60 s. */
    public static <T> T await(AppRun app, Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; app.settle(100)) {
            T found = value.call();
            if (found != null) return found;
        }
        throw new AssertionError("not reached; the screen shows:\n" + app.texts());
    }
}
