/*
 * Walks a signed-in driver through adding a document and a fuel receipt, each from a photo.
 * photograph plays the camera app: it takes the capture intent the app started, writes a small
 * JPEG to the file that the intent's output URI points at, and returns RESULT_OK to the drawer
 * activity. The test then connects a truck's device so the receipt form picks up the bus odometer,
 * and fills in the date, state, cost and volume. It checks the stored rows, the upload, the photo
 * bytes the server returns and the document list.
 */
package com.solnonia.drivertraq.driver_documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.List;

/** Job 20: "Documents" and "Fuel receipts": photograph a document and a fuel receipt, save them; they are stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DriverDocumentJobTest {

    /** The camera app: it writes a small image where it was told and answers OK; returns the image file. */
    static java.io.File photograph(AppRun app) throws Exception {
        // getNextStartedActivityForResult removes the pending request it returns, so every call
        // needs a new capture started by the app; without one it returns null and the next line
        // throws.
        ShadowActivity.IntentForResult camera = shadowOf(app.drawer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The content URI's path starts with /external/; removing that prefix maps it onto the
        // same file under the external storage root, so /external/Pictures/a.jpg becomes
        // <root>/Pictures/a.jpg.
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            // An 8x8 bitmap compressed to JPEG at quality 90 gives real image bytes, which are
            // later compared byte for byte with what the server returns.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the drawer activity, which started the camera; the app must then show
        // its add-or-edit screen.
        shadowOf(app.drawer).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        app.settle(500);
        assertEquals("AddOrEditDocumentActivity", app.current().getClass().getSimpleName());
        return photo;
    }

    @Test
    public void aPhotographedDocumentAndAFuelReceiptAreStoredAndUploaded() throws Exception {
        // FileProvider's cache is a private static field, so it is reached by reflection and
        // cleared before this test builds URIs.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();   // FileProvider keeps an earlier test's storage roots
        try (AppRun app = EquipmentJobTest.signIn()) {
            // Robolectric puts public Pictures outside its external storage root; Android has it inside.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
            app.clickDrawerItem("Documents");
            // The add button is on the drawer activity, which is where the Documents list is
            // shown.
            EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.addDriverDocumentBtn));
            java.io.File photo = photograph(app);
            assertTrue(app.click(R.id.saveDocumentBtn));

            // Documents are read back for user id 1; exactly one document holding one photo is
            // expected at this point.
            List<DriverDailyDocument> stored = (List) ((VtApplication) app.app).getAppComponent().getDriverDailyDocumentProvider().queryByUserId(1);
            assertEquals(1, stored.size());
            assertEquals(1, stored.get(0).getMedia().size());

            // The fuel receipt is for the truck the driver adds and drives; its device, connected from the action bar, gives the odometer (km).
            EquipmentJobTest.addTruck(app, "T100", "1HGCM82633A004352", VbusDeviceType.TrackIt, java.util.Map.of());
            // The connection indicator is a menu item in the drawer activity's action bar, clicked
            // through Robolectric's shadow.
            shadowOf(app.drawer).clickMenuItem(R.id.vbus_connection_indicator);
            app.settle(300);
            app.clickText(app.app.getString(R.string.connect));
            app.settle(500);
            // Broadcasts vehicle data for the truck's VIN; the odometer of 1234.5 km is what the
            // receipt form has to take up.
            app.app.sendBroadcast(new Intent("com.solnonia.eld.action.VEHICLE_DATA_UPDATED").putExtra("vin", "1HGCM82633A004352")
                    .putExtra("vehicleSpeed", 0.0).putExtra("odometer", 1234.5).putExtra("engineHours", 321.5));
            // Polls for up to 30 s until the broadcast has been stored as bus data, so the receipt
            // form opened next has an odometer to read.
            for (long end = System.currentTimeMillis() + 30_000; new VbusDataProvider(app.app).queryAll().isEmpty() && System.currentTimeMillis() < end; ) app.settle(100);
            app.clickDrawerItem("Fuel receipts");
            EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.addDriverDocumentBtn));
            photograph(app);
            Activity receipt = app.current();
            // The driver dates the receipt two days back, at 7:45, in the date and time picker.
            org.joda.time.DateTime day = org.joda.time.DateTime.now().minusDays(2).withTime(7, 45, 0, 0);
            // One tap of the finger on the date field (a touch puts the phone in touch mode) opens the picker; the field takes no typing.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            EditText date = receipt.findViewById(R.id.dateTimeET);
            assertTrue(date.isShown() && date.getWidth() > 0 && date.getHeight() > 0);
            // A DOWN and an UP 100 ms apart at the field's centre make one tap; in touch mode this
            // first tap should open the picker and leave the field without focus.
            long t = android.os.SystemClock.uptimeMillis();
            date.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, date.getWidth() / 2f, date.getHeight() / 2f, 0));
            date.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, date.getWidth() / 2f, date.getHeight() / 2f, 0));
            android.app.Dialog picker = null;
            // The picker may show after a delay, and an older dialog may still be the latest, so
            // this polls until the latest dialog has a date picker.
            for (long end = System.currentTimeMillis() + 30_000; (picker == null || picker.findViewById(R.id.datePicker) == null) && System.currentTimeMillis() < end; app.settle(100)) {
                picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            }
            assertTrue("the first tap opens the picker", picker != null && picker.isShowing() && picker.findViewById(R.id.datePicker) != null);
            assertTrue("the date field takes no typing", !date.isFocused());
            ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            // The time picker is reached through the picker's set-time button before hour and
            // minute are set.
            EquipmentJobTest.tap(app, picker.findViewById(R.id.setTime));
            android.widget.TimePicker time = picker.findViewById(R.id.timePicker);
            time.setHour(7);
            time.setMinute(45);
            EquipmentJobTest.tap(app, picker.findViewById(R.id.standardPositiveBtn));
            ((Spinner) receipt.findViewById(R.id.stateSpinner)).setSelection(State.IL.ordinal() + 1);
            ((EditText) receipt.findViewById(R.id.costET)).setText("350");
            assertTrue(app.click(R.id.saveDocumentBtn));   // refused: no volume
            // Without a volume the save is refused, and the error message sits on the volume
            // field.
            assertEquals("Gallons is required", String.valueOf(((EditText) receipt.findViewById(R.id.volumeET)).getError()));
            ((EditText) receipt.findViewById(R.id.volumeET)).setText("100");
            assertTrue(app.click(R.id.saveDocumentBtn));
            double odometerKm = 0;   // the bus odometer that the form filled in is stored as the bus read it
            for (Object document : ((VtApplication) app.app).getAppComponent().getDriverDailyDocumentProvider().queryByUserId(1)) {
                if (((DriverDailyDocument) document).getOdometerKm() != null) odometerKm = Math.max(odometerKm, ((DriverDailyDocument) document).getOdometerKm());
            }
            // The stored odometer must be within 0.05 km of the 1234.5 km broadcast.
            assertEquals(1234.5, odometerKm, 0.05);
            app.awaitSync();   // a sync in flight has read its rows already: the receipt goes with the next one
            app.clickDrawerItem("Documents");   // leaving the fuel receipts uploads them
            String uploaded = "";
            // Polls the server's stored documents for up to 30 s until the fuel receipt appears.
            for (long end = System.currentTimeMillis() + 30_000; !uploaded.contains("FUEL_RECEIPT") && System.currentTimeMillis() < end; app.settle(500)) {
                uploaded = EquipmentJobTest.stored(app, "api/v2/driver-daily-documents");
            }
            // The receipt's date is sent as the picked local time converted to UTC: 07:45 two days
            // back in a zone at UTC-5 becomes 12:45 UTC that day.
            assertTrue(uploaded, uploaded.contains("\"documentType\":\"BILL_OF_LADING\"") && uploaded.contains("\"state\":\"IL\",\"cost\":350.0")
                    && uploaded.contains("\"dateTime\":\"" + day.withZone(org.joda.time.DateTimeZone.UTC) + "\""));
            // Each carries its one photo; the server has the document's photo as taken.
            JsonArray documents = JsonParser.parseString(uploaded).getAsJsonArray();
            // The first two uploaded documents must each carry exactly one media entry.
            for (int i = 0; i < 2; i++) assertEquals(uploaded, 1, documents.get(i).getAsJsonObject().getAsJsonArray("media").size());
            // The photo is fetched from the loopback server under a fresh sign-in cookie, by the
            // id of the first document's first media entry.
            okhttp3.Request image = new okhttp3.Request.Builder().header("Cookie", "JSESSIONID=" + app.server.signIn()).url("http://127.0.0.1:" + app.server.port
                    + "/api/v2/media/" + documents.get(0).getAsJsonObject().getAsJsonArray("media").get(0).getAsJsonObject().get("id")).build();
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(image).execute()) {
                // The bytes the server returns must equal the JPEG that photograph wrote.
                assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), response.body().bytes());
            }
            // The document list, read again after the upload's answer was stored, shows the type taken.
            for (long end = System.currentTimeMillis() + 30_000; stored.get(0).getServerId() == 0 && System.currentTimeMillis() < end; app.settle(200)) {
                stored = (List) ((VtApplication) app.app).getAppComponent().getDriverDailyDocumentProvider().queryByUserId(1);
            }
            app.clickDrawerItem("Documents");
            android.widget.AbsListView list = app.drawer.findViewById(android.R.id.list);
            // The list fills asynchronously, so this waits for at least one row.
            for (long end = System.currentTimeMillis() + 30_000; list.getCount() == 0 && System.currentTimeMillis() < end; ) app.settle(100);
            // The first row's view is built through the adapter, so its text can be read whether
            // or not the list has laid it out.
            String shown = AppRun.textsOf(list.getAdapter().getView(0, null, list));
            assertTrue(shown, shown.contains("Bill of Lading"));
        }
    }
}
