package com.solnonia.drivertraq.dvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.SendEmailActivityDialog;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.perform.DvirBaseFragment;
import com.solnonia.vtlib.form.perform.DvirCache;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.FileStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Job 18: "DVIR": the driver adds the truck, switches to it, picks the office's form, finds a defect, signs and
 * certifies: stored, printed and sent; a second inspection carries the signature drawn on the first.
 * Job 16 (DVIR half): the certified DVIR's row menu "email" has the server e-mail its PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class, HostWebView.class})
public class DvirJobTest {

    /** Lets a second pass and lays out the screen on top, as the next frame does on a device (Robolectric draws no frames). */
    static Activity frame(AppRun app) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.settle(300);
        View root = app.current().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return app.current();
    }

    /** Opens the first area's points on the inspection screen, taps the first point's check this many times (1: passed, 2: defective) and passes the others. */
    static void passPoint(AppRun app, Activity perform, int taps) throws Exception {
        ListView missed = perform.findViewById(R.id.inspListMissed);
        missed.performItemClick(missed.getChildAt(0), 0, 0);   // opens the area's points
        ListView points = frame(app).findViewById(R.id.itemsList);
        for (long end = System.currentTimeMillis() + 30_000; points.getChildCount() == 0 && System.currentTimeMillis() < end; ) frame(app);
        for (int i = 0; i < taps; i++) EquipmentJobTest.tap(app, points.getChildAt(0).findViewById(R.id.editor));
        for (int i = 1; i < points.getChildCount(); i++) EquipmentJobTest.tap(app, points.getChildAt(i).findViewById(R.id.editor));
    }

    /** On the DVIR screen, inspects the first asset with the office's form and passes its points as satisfactory; returns the inspection screen. */
    static Activity passedInspection(AppRun app) throws Exception {
        EquipmentJobTest.tap(app, chooseForm(app, frame(app).findViewById(R.id.assetDvirSelectionListView)));
        Activity perform = frame(app);
        passPoint(app, perform, 1);
        EquipmentJobTest.tap(app, perform.findViewById(R.id.conditionSatisfactory));
        return perform;
    }

    /** Draws on the signature pad that this screen (or a fragment of it) asked for, taps Done and hands the pad's result back as Android does; returns the signature. */
    public static String sign(AppRun app, Activity requester) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(requester).getNextStartedActivityForResult();
        Activity pad = frame(app);
        View gesture = pad.findViewById(R.id.signaturePad);
        long t = SystemClock.uptimeMillis();
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 20; i++) gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + (i % 5) * 10, 0));
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 210, 20, 0));
        EquipmentJobTest.tap(app, pad.findViewById(R.id.signatureDoneBtn));
        shadowOf(requester).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        app.settle(300);
        return shadowOf(pad).getResultIntent().getStringExtra("EXTRA_SIGNATURE_RESULT_KEY");
    }

    /** The page's inline image of this box, as the app encodes it. */
    static String box(AppRun app, int drawable) {
        return "data:image/png;base64," + PdfUtil.Companion.toBase64(MediaUtils.scaleBitmap(BitmapFactory.decodeResource(app.app.getResources(), drawable), 50), false);
    }

    /** Whether a table row holds this name in a cell and, after it, this image. */
    static boolean row(String page, String name, String image) {
        for (int at = page.indexOf(">" + name + "</td>"), end; at >= 0; at = page.indexOf(">" + name + "</td>", at + 1)) {
            if (page.substring(at, (end = page.indexOf("</tr>", at)) < 0 ? page.length() : end).contains(image)) return true;
        }
        return false;
    }

    /** Picks the office's form (the first after "Select form") on the first asset's row, as the form picker sets it, once the forms are loaded
     *  and again if a sync's change rebuilds the rows meanwhile; returns the row's Inspect button once the choice enables it. */
    static View chooseForm(AppRun app, ListView assets) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !assets.getChildAt(0).findViewById(R.id.inspectAssetBtn).isEnabled() && System.currentTimeMillis() < end; frame(app)) {
            Spinner forms = assets.getChildAt(0).findViewById(R.id.dvirFormSpinner);
            if (forms.getCount() > 1 && forms.getSelectedItemPosition() != 1) forms.setSelection(1);
        }
        return assets.getChildAt(0).findViewById(R.id.inspectAssetBtn);
    }

    /** The office's "Truck check" form (one area, these points) on the server; the driver adds truck T100 and starts its inspection. */
    static Activity startTruckCheck(AppRun app, String points) throws Exception {
        app.server.post("api/v2/dvir-forms", "[{\"name\":\"Truck check\",\"isTemplate\":true,"
                + "\"areas\":[{\"name\":\"Brakes\",\"index\":0,\"points\":[" + points + "]}]}]");
        EquipmentJobTest.addEquipment(app, "T100", "1HGCM82633A004352");
        app.awaitSync(); // the syncs of the sign-in's answers end before the driver switches vehicles

        app.clickDrawerItem("DVIR");
        EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.btnSwitchEquipment));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vehicleNameACT)).setText("T100");
        EquipmentJobTest.tap(app, R.id.changeVehicleSaveBtn);
        app.clickText("OK");
        ListView assets = frame(app).findViewById(R.id.assetDvirSelectionListView);
        for (long end = System.currentTimeMillis() + 30_000; !AppRun.textsOf(assets).startsWith("T100\nVehicle:") && System.currentTimeMillis() < end; ) frame(app);
        app.awaitSync();   // the switch's own sync
        EquipmentJobTest.tap(app, chooseForm(app, assets));
        app.clickText("Yes");   // goes on duty for the inspection
        return frame(app);
    }

    @Test
    public void inspectionsWithADefectAndTheDriversSignatureAreCertifiedStoredAndSent() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            VtApplication vt = (VtApplication) app.app;
            Activity perform = startTruckCheck(app, "{\"name\":\"Service brakes\",\"index\":0,\"type\":\"TRISTATE\"},"
                    + "{\"name\":\"Parking brake\",\"index\":1,\"type\":\"TRISTATE\"}");
            assertEquals(app.texts(), "PerformDvirActivity", perform.getClass().getSimpleName());

            // The finish page lists every remaining item. The service brakes are defective: the driver notes why on the point's
            // comment screen and reads it on its row; signs on the pad (a new driver has no signature yet) and certifies.
            String remaining = AppRun.textsOf(perform.findViewById(R.id.inspListMissed));
            assertTrue(remaining, remaining.contains("Brakes - Service brakes") && remaining.contains("Brakes - Parking brake"));
            passPoint(app, perform, 2);
            assertTrue(app.clickText(app.app.getString(R.string.dvir_point_comment)));
            ShadowActivity.IntentForResult comment = shadowOf(perform).getNextStartedActivityForResult();
            Activity report = frame(app);
            ((EditText) report.findViewById(R.id.mediaReportCommentEt)).setText("Pads worn");
            assertTrue(app.click(R.id.mediaReportSaveBtn));
            shadowOf(perform).receiveResult(comment.intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
            String row = AppRun.textsOf(((ListView) frame(app).findViewById(R.id.itemsList)).getChildAt(0));
            assertTrue(row, row.contains("Pads worn"));
            EquipmentJobTest.tap(app, perform.findViewById(R.id.conditionUnsatisfactory));
            EquipmentJobTest.tap(app, perform.findViewById(R.id.btnChangeSignature));
            sign(app, perform);
            assertEquals(app.app.getString(R.string.change_signature_success_message), ShadowToast.getTextOfLatestToast());
            frame(app);
            ((EditText) perform.findViewById(R.id.generalComment)).setText("Cab light dim");
            EquipmentJobTest.tap(app, perform.findViewById(R.id.btnFinish));
            app.clickText("Yes");   // certifies

            Dvir dvir = vt.getAppComponent().getDvirManager().getDvir(perform.getIntent().getLongExtra("dvirId", -1));
            assertEquals(DvirStatus.CERTIFIED, dvir.getStatus());
            assertEquals(TriStateValue.DEFECTIVE, dvir.getDvirForms().get(0).getAreas().get(0).getDvirPoints().get(0).getValue());
            String sent = "";
            for (long end = System.currentTimeMillis() + 60_000; !sent.contains("\"status\":\"CERTIFIED\"") && System.currentTimeMillis() < end; frame(app)) {
                sent = app.server.records("api/v2/dvirs");
            }
            assertTrue(sent, sent.contains("\"equipmentCondition\":\"UNSATISFACTORY\"") && sent.contains("\"status\":\"CERTIFIED\""));

            // The PDF is written and the inspection screen closes; the DVIR's row menu e-mails it through the server.
            for (long end = System.currentTimeMillis() + 90_000; app.current() == perform && System.currentTimeMillis() < end; ) frame(app);
            File pdf = FileStorageUtils.getDvirReportFile(app.app, dvir, VtApplication.Companion.appState(vt).getForegroundSession().getAccountName());
            assertTrue(pdf + " is written; the screen shows:\n" + app.texts(), pdf.length() > 0);
            // The printed page: each point's name in a row with its box (the defective one x-marked), the defect's note, the general comment once, no marker left.
            String page = HostWebView.lastPage, printed = page.replaceAll("base64,[^\"]*", "base64,...");
            assertTrue(printed, row(page, "Service brakes", box(app, R.drawable.insp_xmarked)) && row(page, "Parking brake", box(app, R.drawable.insp_checked)));
            assertTrue(printed, page.contains("Pads worn") && page.indexOf("Cab light dim") == page.lastIndexOf("Cab light dim") && page.contains("Cab light dim")
                    && !Pattern.compile("#[A-Z_]+#").matcher(page).find());
            for (String head : new String[] {"D = Driver", "M = Mechanic", "O = Other", "PRT = Pre-trip", "POT = Post-trip", "ADH = Ad hoc"}) {
                assertTrue(head + " in the legend of " + printed, page.contains(head));   // the legend spells out the column heads
            }
            ListView rows = frame(app).findViewById(android.R.id.list);
            EquipmentJobTest.tap(app, rows.getChildAt(0).findViewById(R.id.inspectionOverflowMenuBtn));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.email));
            for (long end = System.currentTimeMillis() + 30_000; !(app.current() instanceof SendEmailActivityDialog) && System.currentTimeMillis() < end; ) app.settle(100);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            Dialog email = shown.get(shown.size() - 1);   // the e-mail screen's own dialog
            ((EditText) email.findViewById(R.id.emailAddressET)).setText("officer@dot.example");
            email.findViewById(R.id.okBtn).performClick();
            String mailed = "";
            for (long end = System.currentTimeMillis() + 60_000; !mailed.contains("%PDF") && System.currentTimeMillis() < end; app.settle(100)) {
                mailed = app.server.records("standin/received?path=api/v2/dvir-reports/send-email");
            }
            assertTrue(mailed, mailed.contains("officer@dot.example") && mailed.contains(pdf.getName()));

            // A second inspection: the point passes, and it carries the signature the driver drew on the pad.
            for (long end = System.currentTimeMillis() + 30_000; app.current() != app.drawer && System.currentTimeMillis() < end; ) app.settle(100);
            Activity second = passedInspection(app);
            EquipmentJobTest.tap(app, second.findViewById(R.id.btnFinish));
            app.clickText("Yes");
            Dvir next = vt.getAppComponent().getDvirManager().getDvir(second.getIntent().getLongExtra("dvirId", -1));
            assertEquals(DvirStatus.CERTIFIED, next.getStatus());
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(dvir.getSignature().getAbsolutePath())), Files.readAllBytes(Paths.get(next.getSignature().getAbsolutePath()))));

            // Each certified DVIR reaches the server once and keeps the id it got there; its form copy carries the marked points.
            for (long end = System.currentTimeMillis() + 90_000; app.current() == second && System.currentTimeMillis() < end; ) frame(app);
            app.awaitSync();
            JsonArray dvirs = JsonParser.parseString(app.server.records("api/v2/dvirs")).getAsJsonArray();
            assertEquals(dvirs.toString(), 2, dvirs.size());
            String[] copies = new String[2];
            for (int i = 0; i < 2; i++) {
                JsonObject record = dvirs.get(i).getAsJsonObject();
                assertEquals(record.get("id").getAsLong(), vt.getAppComponent().getDvirManager().getDvir((i == 0 ? dvir : next).getId()).getServerId());
                copies[i] = app.server.records("api/v2/dvir-forms/" + record.get("dvirFormIds").getAsJsonArray().get(0).getAsLong());
            }
            assertTrue(copies[0], copies[0].contains("\"name\":\"Service brakes\"") && copies[0].contains("\"value\":\"false\"") && copies[0].contains("\"severity\":\"MINOR\""));
            assertTrue(copies[1], copies[1].contains("\"points\":[]"));   // the passed point is left out, as the app sends passed points (the template's)

            // A third inspection, picked as the mechanic's, who signs: its printed page bears the mechanic's signature label, not the driver's.
            ((Spinner) frame(app).findViewById(R.id.inspectorTypeSpinner)).setSelection(InspectorType.MECHANIC.ordinal());
            Activity third = passedInspection(app);
            EquipmentJobTest.tap(app, third.findViewById(R.id.btnChangeSignature));
            sign(app, third);
            EquipmentJobTest.tap(app, frame(app).findViewById(R.id.btnFinish));
            app.clickText("Yes");
            for (long end = System.currentTimeMillis() + 90_000; app.current() == third && System.currentTimeMillis() < end; ) frame(app);
            String signed = HostWebView.lastPage.replaceAll("base64,[^\"]*", "base64,...");
            assertTrue(signed, signed.contains(">" + app.app.getString(R.string.pdf_daily_log_dvir_mechanic_signature) + "</td>")
                    && !signed.contains(">" + app.app.getString(R.string.pdf_daily_log_dvir_driver_signature) + "</td>"));
        }
    }

    @Test
    public void anAreaPaneLeftForAnotherIsNotKeptByTheInspection() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            Activity perform = startTruckCheck(app, "{\"name\":\"Service brakes\",\"index\":0,\"type\":\"TRISTATE\"}");

            // The driver opens the area's points, then opens the area again: a new pane replaces the first one.
            ListView missed = perform.findViewById(R.id.inspListMissed);
            missed.performItemClick(missed.getChildAt(0), 0, 0);
            frame(app);
            Fragment first = ((FragmentActivity) perform).getSupportFragmentManager().findFragmentById(R.id.dvirPointsContainer);
            missed.performItemClick(missed.getChildAt(0), 0, 0);
            frame(app);
            assertNotSame(first, ((FragmentActivity) perform).getSupportFragmentManager().findFragmentById(R.id.dvirPointsContainer));
            Field cache = DvirBaseFragment.class.getDeclaredField("dvirCache"), listeners = DvirCache.class.getDeclaredField("listeners");
            cache.setAccessible(true);
            listeners.setAccessible(true);
            assertFalse("the destroyed pane is still held", ((List<?>) listeners.get(cache.get(first))).contains(first));
        }
    }
}
