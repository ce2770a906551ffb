package com.solnonia.drivertraq.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.model.impl.EldConfigParamEditor;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: "Switch truck", Manage, add a truck with its device and a trailer, edit the truck from the list, switch to them; job 23: connect the truck's device. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobTest {
    private static final String MAC = "00:11:22:33:44:55";

    /** Signs in and answers the personal-use prompt that the main screen may show first. */
    public static AppRun signIn() throws Exception {
        AppRun app = AppRun.signIn("driver", "driver123");
        app.click(R.id.personalUseYesBtn);
        return app;
    }

    /** Taps this view, or the view with this id, as a user does: AppRun.tapLater. */
    public static void tap(AppRun app, android.view.View view) throws Exception {
        app.tapLater(view);
    }

    public static void tap(AppRun app, int id) throws Exception {
        app.tapLater(id);
    }

    /** What the server stand-in has stored under this path. */
    public static String stored(AppRun app, String path) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + app.server.port + "/" + path)
                .header("Cookie", "JSESSIONID=" + app.server.signIn()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Opens the add dialog through "Switch truck" and Manage, as a driver does. */
    public static Dialog openAddDialog(AppRun app) throws Exception {
        app.clickDrawerItem("Switch truck");
        tap(app, R.id.changeVehicleManageBtn);
        assertEquals("EquipmentActivity", app.current().getClass().getSimpleName());
        tap(app, app.current().findViewById(R.id.addNewEquipmentBtn));
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a truck (a trailer if vin is null) through the screens and comes back to the main screen. */
    public static void addEquipment(AppRun app, String name, String vin) throws Exception {
        Dialog add = openAddDialog(app);
        if (vin == null) tap(app, add.findViewById(R.id.trailerChip));
        ((EditText) add.findViewById(R.id.equipmentNameEt)).setText(name);
        if (vin != null) ((EditText) add.findViewById(R.id.vinEt)).setText(vin);
        tap(app, add.findViewById(R.id.okBtn));
        assertTrue(AppRun.textsOf(add.getWindow().getDecorView()), !add.isShowing());
        app.current().onBackPressed();
        app.settle(500);
    }

    /** Switches to this truck (and trailer, unless null) in "Switch truck", as a driver does. */
    public static void switchTo(AppRun app, String truck, String trailer) throws Exception {
        app.clickDrawerItem("Switch truck");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vehicleNameACT)).setText(truck);
        if (trailer != null) {
            ((EditText) dialog.findViewById(R.id.trailerNameACT)).setText(trailer);
            tap(app, dialog.findViewById(R.id.addTrailerButton));
        }
        tap(app, R.id.changeVehicleSaveBtn);
    }

    /**
     * Adds a truck with this device through "Switch truck", Manage, Add, entering the device's settings the dialog asks
     * for (by key: MAC address, SSID, ...), and switches to it. A device the fleet doesn't offer, the office offers first.
     */
    public static void addTruck(AppRun app, String name, String vin, VbusDeviceType device, Map<String, String> settings) throws Exception {
        AccountPropertyReader fleet = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyReader();
        if (!fleet.getSupportedVbusDevices().contains(device)) {   // posted at the server; the server's push brings the change here
            String offered = fleet.getSupportedVbusDevices().stream().map(Enum::name).collect(Collectors.joining(",", "", "," + device.name()));
            app.pushAccountProperties("[{\"name\":\"hos_supported_vbus_devices\",\"value\":\"" + offered + "\"}]");
            for (long end = System.currentTimeMillis() + 30_000; !fleet.getSupportedVbusDevices().contains(device) && System.currentTimeMillis() < end; ) app.settle(300);
            app.awaitSync();
        }
        Dialog add = openAddDialog(app);
        ((EditText) add.findViewById(R.id.equipmentNameEt)).setText(name);
        ((EditText) add.findViewById(R.id.vinEt)).setText(vin);
        pickDevice(app, add, device, settings);
        tap(app, add.findViewById(R.id.okBtn));
        assertTrue(AppRun.textsOf(add.getWindow().getDecorView()), !add.isShowing());
        app.current().onBackPressed();
        app.settle(500);
        switchTo(app, name, null);
        app.clickText("No");   // no DVIR now
    }

    /** Picks this device in the add dialog and enters the settings it then asks for (by key: MAC address, SSID, ...). */
    static void pickDevice(AppRun app, Dialog add, VbusDeviceType device, Map<String, String> settings) throws Exception {
        Spinner devices = add.findViewById(R.id.vbusDeviceSpinner);
        for (int i = 0; i < devices.getCount(); i++) if (device.getLabel().equals(devices.getItemAtPosition(i))) devices.setSelection(i);
        View root = add.getWindow().getDecorView();   // the next frame lays out the device's settings
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1000, root.getMeasuredHeight());
        app.settle(300);
        ViewGroup fields = add.findViewById(R.id.additionalDeviceFieldsLL);
        for (int i = 0; i < fields.getChildCount(); i++) {
            String value = settings.get(((EldConfigParamEditor) fields.getChildAt(i)).getEldConfigParam().getKey());
            if (value != null) ((EditText) fields.getChildAt(i).findViewById(R.id.etValue)).setText(value);
        }
    }

    /** Job 19, and job 23 with the device the driver entered. */
    @Test
    public void addATruckWithItsDeviceAndATrailerSwitchToThemAndConnect() throws Exception {
        try (AppRun app = signIn()) {
            Dialog add = openAddDialog(app);
            ((EditText) add.findViewById(R.id.equipmentNameEt)).setText("T-100");   // first with a dash, which the name may not hold
            ((EditText) add.findViewById(R.id.vinEt)).setText("1HGCM82633A004352");
            tap(app, add.findViewById(R.id.okBtn));
            assertEquals("A vehicle name is 2 to 20 letters or digits.", String.valueOf(((EditText) add.findViewById(R.id.equipmentNameEt)).getError()));
            ((EditText) add.findViewById(R.id.equipmentNameEt)).setText("T100");
            pickDevice(app, add, VbusDeviceType.IOSiX, Map.of(EldConfigParam.Companion.getEldMacAddress(), MAC));
            tap(app, add.findViewById(R.id.okBtn));
            app.current().onBackPressed();
            app.settle(500);

            add = openAddDialog(app);   // a trailer, first without a name
            tap(app, add.findViewById(R.id.trailerChip));
            tap(app, add.findViewById(R.id.okBtn));
            EditText name = add.findViewById(R.id.equipmentNameEt);
            assertEquals(app.app.getString(R.string.error_required_name), String.valueOf(name.getError()));
            name.setText("TR7");
            tap(app, add.findViewById(R.id.okBtn));
            // Manage lists what the driver added: the truck is edited from its row.
            ListView listed = app.current().findViewById(android.R.id.list);
            for (long end = System.currentTimeMillis() + 30_000; listed.getCount() < 2 && System.currentTimeMillis() < end; ) app.settle(100);
            tap(app, listed.getChildAt(0).findViewById(R.id.editEquipmentBtn));   // by name: T100, TR7
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.licensePlateEt)).setText("CO-4821");
            tap(app, edit.findViewById(R.id.okBtn));
            String row = "";
            for (long end = System.currentTimeMillis() + 30_000; !row.contains("CO-4821") && System.currentTimeMillis() < end; app.settle(100)) {
                row = AppRun.textsOf(listed.getAdapter().getView(0, null, listed));
            }
            assertTrue(row, row.startsWith("T100\n") && row.contains("CO-4821"));
            app.current().onBackPressed();
            app.settle(500);

            switchTo(app, "T100", "TR7");
            app.clickText("No");   // no DVIR now
            IDriverDaily daily = VtApplication.Companion.appState(app.app).getForegroundSession().getHosAlgorithm().getDailyAt(DateTime.now());
            assertEquals("T100", daily.getPrimaryAsset().getName());
            assertEquals("TR7", daily.getTrailersAttached().get(0).getName());
            // Three more trailers: with four attached the buttons keep their height (tapLater refuses a control of no size).
            for (String trailer : new String[] {"TR8", "TR9", "TR10"}) addEquipment(app, trailer, null);
            app.clickDrawerItem("Switch truck");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView attached = dialog.findViewById(R.id.trailerList);
            for (long end = System.currentTimeMillis() + 30_000; attached.getCount() < 1 && System.currentTimeMillis() < end; ) app.settle(100);   // TR7 loaded: a load replaces the list
            for (String trailer : new String[] {"TR8", "TR9", "TR10"}) {
                ((EditText) dialog.findViewById(R.id.trailerNameACT)).setText(trailer);
                tap(app, dialog.findViewById(R.id.addTrailerButton));
            }
            tap(app, R.id.changeVehicleSaveBtn);
            app.clickText("No");   // no DVIR now
            daily = VtApplication.Companion.appState(app.app).getForegroundSession().getHosAlgorithm().getDailyAt(DateTime.now());
            assertEquals("[TR7, TR8, TR9, TR10]", daily.getTrailersAttached().stream().map(a -> a.getName()).collect(Collectors.toList()).toString());
            app.awaitSync();   // the day reaches the server with the truck's name
            String dailies = stored(app, "api/v2/driver-dailies");
            assertTrue(dailies, dailies.contains("\"vehicle\":{\"name\":\"T100\""));
            String assets = stored(app, "api/v2/assets");
            assertTrue(assets, assets.contains("CO-4821"));

            // The action bar's connect: the app reaches for the truck's device at the address the driver entered.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
            app.settle(300);
            app.clickText(app.app.getString(R.string.connect));
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
            for (long end = System.currentTimeMillis() + 30_000; shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end; ) app.settle(100);
            assertEquals(app.texts(), 1, shadowOf(device).getBluetoothGatts().size());

            // In Spanish, on the 320 dp phone, Switch truck's Manage, Cancel and Save each read their word on one line.
            VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences().setAppVtLanguage(VtLanguage.MEXICO_SPANISH);
            app.recreate(app.drawer);
            app.clickDrawerItem("Cambiar camión");
            List<String> shown = new ArrayList<>();
            for (int id : new int[] {R.id.changeVehicleManageBtn, R.id.changeVehicleCancelBtn, R.id.changeVehicleSaveBtn}) {
                Button button = ShadowDialog.getLatestDialog().findViewById(id);
                shown.add(button.getText() + ": " + button.getLineCount() + " line, " + button.getHeight() + " px high");
            }
            assertEquals("[Administrar: 1 line, 48 px high, Cancelar: 1 line, 48 px high, Guardar: 1 line, 48 px high]", shown.toString());
        }
    }
}
