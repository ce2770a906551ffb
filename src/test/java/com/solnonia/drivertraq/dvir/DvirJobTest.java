package com.solnonia.drivertraq.dvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.util.DvirManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Job 18: "DVIR" with a template from the server, pick the truck and form, inspect a point: stored. */
@RunWith(RobolectricTestRunner.class)
public class DvirJobTest {
    static { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }   // spinners select on layout, as on a device

    @Test
    public void aPreTripInspectionOfTheTruckIsStoredPointByPoint() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            okhttp3.Request post = new okhttp3.Request.Builder().url("http://127.0.0.1:" + app.server.port + "/api/v2/dvir-forms")
                    .header("Cookie", "JSESSIONID=" + app.server.signIn())
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "[{\"name\":\"Truck check\",\"isTemplate\":true,"
                            + "\"areas\":[{\"name\":\"Brakes\",\"index\":0,\"points\":[{\"name\":\"Service brakes\",\"index\":0,\"type\":\"TRISTATE\"}]}]}]")).build();
            new okhttp3.OkHttpClient().newCall(post).execute().close();
            VtApplication vt = (VtApplication) app.app;
            vt.getAppComponent().getAssetManager().addAsset(AssetType.Vehicle, "T100", Collections.emptyMap(), "", new ArrayList<>(), GpsSource.EITHER_DEVICE,
                    0, "", null, RegulationMode.ELD, true, 0, false, false, "-1HGCM82633A004352", new long[] {vt.getAppComponent().getDevicePrefs().getSolnoniaAccountId()});

            app.clickDrawerItem("DVIR");
            EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.btnSwitchEquipment));
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vehicleNameACT)).setText("T100");
            EquipmentJobTest.tap(app, ShadowDialog.getLatestDialog().findViewById(R.id.changeVehicleSaveBtn));
            ShadowDialog.getLatestDialog().dismiss();
            ListView assets = app.drawer.findViewById(R.id.assetDvirSelectionListView);
            for (int i = 0; i < 20 && assets.getAdapter().getCount() == 0; i++) app.settle(500);
            assertEquals(app.texts(), 1, assets.getAdapter().getCount());
            android.view.View truck = assets.getAdapter().getView(0, null, assets);   // the truck's row
            Spinner forms = truck.findViewById(R.id.dvirFormSpinner);
            forms.setSelection(1);   // "Truck check", after "Select form"
            EquipmentJobTest.tap(app, truck.findViewById(R.id.inspectAssetBtn));
            app.settle(1000);
            assertEquals("PerformDvirActivity", app.current().getClass().getSimpleName());

            ListView missed = app.current().findViewById(R.id.inspListMissed);
            missed.performItemClick(missed.getChildAt(0), 0, 0);   // opens the area's points
            app.settle(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ListView points = app.current().findViewById(R.id.itemsList);
            points.getChildAt(0).findViewById(R.id.editor).performClick();   // passes the point
            app.settle(500);

            DvirManager dvirs = vt.getAppComponent().getDvirUtil();
            long dvirId = app.current().getIntent().getLongExtra("dvirId", -1);
            Dvir dvir = dvirs.getDvir(dvirId);
            assertEquals(DvirStatus.IN_PROGRESS, dvir.getStatus());
            assertEquals("Truck check", dvir.getDvirForms().get(0).getName());
            DvirPoint point = dvir.getDvirForms().get(0).getAreas().get(0).getDvirPoints().get(0);
            assertEquals("Service brakes", point.getName());
            assertEquals(TriStateValue.PASSED, point.getValue());
        }
    }
}
