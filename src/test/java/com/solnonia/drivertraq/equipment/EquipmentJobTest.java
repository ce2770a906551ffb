package com.solnonia.drivertraq.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: "Switch truck", Manage, add a vehicle (stored), then switch to it. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobTest {

    /** Signs in and answers the personal-use prompt that the main screen may show first. */
    public static AppRun signIn() throws Exception {
        AppRun app = AppRun.signIn("driver", "driver123");
        app.click(R.id.personalUseYesBtn);
        return app;
    }

    /** Taps this view a second after the last tap, as a user does (the app ignores taps within 500 ms). */
    public static void tap(AppRun app, android.view.View view) throws Exception {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        view.performClick();
        app.settle(500);
    }

    /** What the server stand-in has stored under this path. */
    public static String stored(AppRun app, String path) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + app.server.port + "/" + path)
                .header("Cookie", "JSESSIONID=" + app.server.signIn()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void addAVehicleFromTheSwitchDialogAndSwitchToIt() throws Exception {
        try (AppRun app = signIn()) {
            // The account lets drivers manage equipment (the Manage button shows).
            new AccountPropertyDbHelper(app.app).insert(new AccountProperty(app.app.getString(R.string.account_prop_hos_allow_driver_manage_equipment), "true"));
            app.clickDrawerItem("Switch truck");
            tap(app, ShadowDialog.getLatestDialog().findViewById(R.id.changeVehicleManageBtn));
            assertEquals("EquipmentActivity", app.current().getClass().getSimpleName());

            tap(app, app.current().findViewById(R.id.addNewEquipmentBtn));
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.equipmentNameEt)).setText("T100");
            ((EditText) add.findViewById(R.id.vinEt)).setText("1HGCM82633A004352");
            assertTrue(app.click(R.id.okBtn));
            IAsset asset = ((VtApplication) app.app).getAppComponent().getAssetManager().findAssetByNameAndType("T100", AssetType.Vehicle);
            assertNotNull(asset);
            app.current().onBackPressed();
            app.settle(500);

            app.clickDrawerItem("Switch truck");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vehicleNameACT)).setText("T100");
            tap(app, ShadowDialog.getLatestDialog().findViewById(R.id.changeVehicleSaveBtn));
            IAsset primary = VtApplication.Companion.appState(app.app).getForegroundSession().getHosAlgorithm().getDailyAt(DateTime.now()).getPrimaryAsset();
            assertEquals(asset.getCreatedAt(), primary.getCreatedAt());
        }
    }
}
