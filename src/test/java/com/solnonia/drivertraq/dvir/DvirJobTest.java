package com.solnonia.drivertraq.dvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.SendEmailActivityDialog;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.form.dailylog.HostWebView;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.FileStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 18: "DVIR": switch to the truck, pick the office's form, pass its point, certify: stored, printed and sent.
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

    @Test
    public void aPreTripInspectionIsCertifiedStoredAndSent() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            // The office's form template on the server, and the truck in the equipment list.
            app.server.post("api/v2/dvir-forms", "[{\"name\":\"Truck check\",\"isTemplate\":true,"
                    + "\"areas\":[{\"name\":\"Brakes\",\"index\":0,\"points\":[{\"name\":\"Service brakes\",\"index\":0,\"type\":\"TRISTATE\"}]}]}]");
            VtApplication vt = (VtApplication) app.app;
            vt.getAppComponent().getAssetManager().addAsset(AssetType.Vehicle, "T100", Collections.emptyMap(), "", new ArrayList<>(), GpsSource.EITHER_DEVICE,
                    0, "", null, RegulationMode.ELD, true, 0, false, false, "1HGCM82633A004352", new long[] {vt.getAppComponent().getDevicePrefs().getSolnoniaAccountId()});
            app.awaitSync(); // the syncs of the sign-in's answers end before the driver switches vehicles

            app.clickDrawerItem("DVIR");
            EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.btnSwitchEquipment));
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vehicleNameACT)).setText("T100");
            EquipmentJobTest.tap(app, ShadowDialog.getLatestDialog().findViewById(R.id.changeVehicleSaveBtn));
            app.clickText("OK");
            ListView assets = frame(app).findViewById(R.id.assetDvirSelectionListView);
            for (long end = System.currentTimeMillis() + 30_000; !AppRun.textsOf(assets).startsWith("T100\nVehicle:") && System.currentTimeMillis() < end; ) frame(app);
            Spinner forms = assets.getChildAt(0).findViewById(R.id.dvirFormSpinner);
            for (long end = System.currentTimeMillis() + 30_000; forms.getCount() < 2 && System.currentTimeMillis() < end; ) frame(app);
            forms.setSelection(1);   // "Truck check", as the form picker sets it
            frame(app);
            EquipmentJobTest.tap(app, assets.getChildAt(0).findViewById(R.id.inspectAssetBtn));
            app.clickText("Yes");   // goes on duty for the inspection
            Activity perform = frame(app);
            assertEquals(app.texts(), "PerformDvirActivity", perform.getClass().getSimpleName());

            ListView missed = perform.findViewById(R.id.inspListMissed);
            missed.performItemClick(missed.getChildAt(0), 0, 0);   // opens the area's points
            ListView points = frame(app).findViewById(R.id.itemsList);
            for (long end = System.currentTimeMillis() + 30_000; points.getChildCount() == 0 && System.currentTimeMillis() < end; ) frame(app);
            EquipmentJobTest.tap(app, points.getChildAt(0).findViewById(R.id.editor));   // passes the point
            EquipmentJobTest.tap(app, perform.findViewById(R.id.conditionSatisfactory));
            EquipmentJobTest.tap(app, perform.findViewById(R.id.btnFinish));
            app.clickText("Yes");   // certifies

            Dvir dvir = vt.getAppComponent().getDvirUtil().getDvir(perform.getIntent().getLongExtra("dvirId", -1));
            assertEquals(DvirStatus.CERTIFIED, dvir.getStatus());
            assertEquals(TriStateValue.PASSED, dvir.getDvirForms().get(0).getAreas().get(0).getDvirPoints().get(0).getValue());
            String sent = "";
            for (long end = System.currentTimeMillis() + 60_000; !sent.contains("\"status\":\"CERTIFIED\"") && System.currentTimeMillis() < end; frame(app)) {
                sent = app.server.records("api/v2/dvirs");
            }
            assertTrue(sent, sent.contains("\"equipmentCondition\":\"SATISFACTORY\"") && sent.contains("\"status\":\"CERTIFIED\""));

            // The PDF is written and the inspection screen closes; the DVIR's row menu e-mails it through the server.
            for (long end = System.currentTimeMillis() + 90_000; app.current() == perform && System.currentTimeMillis() < end; ) frame(app);
            File pdf = FileStorageUtils.getDvirReportFile(app.app, dvir, VtApplication.Companion.appState(vt).getForegroundSession().getAccountName());
            assertTrue(pdf + " is written; the screen shows:\n" + app.texts(), pdf.length() > 0);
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
        }
    }
}
