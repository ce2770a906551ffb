package com.solnonia.drivertraq.driver_documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.List;

/** Job 20: "Documents", photograph a document with the camera, save it, and it is stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DriverDocumentJobTest {

    @Test
    public void aPhotographedDocumentIsStoredAndUploaded() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();   // FileProvider keeps an earlier test's storage roots
        try (AppRun app = EquipmentJobTest.signIn()) {
            // Robolectric puts public Pictures outside its external storage root; Android has it inside.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
            app.clickDrawerItem("Documents");
            EquipmentJobTest.tap(app, app.drawer.findViewById(R.id.addDriverDocumentBtn));

            // The camera app: it writes a small image where it was told and answers OK.
            ShadowActivity.IntentForResult camera = shadowOf(app.drawer).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
            try (OutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(app.drawer).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            app.settle(500);
            assertEquals("AddOrEditDocumentActivity", app.current().getClass().getSimpleName());
            assertTrue(app.click(R.id.saveDocumentBtn));

            List<DriverDailyDocument> stored = (List) ((VtApplication) app.app).getAppComponent().getDriverDailyDocumentDbHelper().queryByUserId(1);
            assertEquals(1, stored.size());
            assertEquals(1, stored.get(0).getMedia().size());

            app.clickDrawerItem("Fuel receipts");   // leaving the documents list uploads them
            for (int i = 0; i < 20 && !EquipmentJobTest.stored(app, "api/v2/driver-daily-documents").contains("\"id\""); i++) app.settle(500);
            assertTrue(EquipmentJobTest.stored(app, "api/v2/driver-daily-documents").contains("\"id\""));
        }
    }
}
