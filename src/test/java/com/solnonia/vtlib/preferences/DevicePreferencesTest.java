/*
 * Checks that a feature counts as enabled only when the account's feature set contains it and the
 * device-level setting also allows it. setUp builds a VtDevicePreferences over a private
 * SharedPreferences file, and the test flips device settings through its setters between checks.
 */
package com.solnonia.vtlib.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.util.extensions.FeatureExtensionsKt;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A feature is on only when the account has it and the device setting allows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevicePreferencesTest {
    private Context context;
    private SharedPreferences shared;
    private VtDevicePreferences prefs;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Robolectric gives each test a fresh application, so values written to this file by one
        // test do not carry into the next.
        shared = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        prefs = new VtDevicePreferences(context.getResources(), context.getPackageName(), shared);
    }

    @Test
    public void featuresNeedBothTheAccountFeatureAndTheDeviceSetting() {
        EnumSet<VtFeature> features = EnumSet.of(VtFeature.ELD, VtFeature.DVIR);
        // Nothing has been written to the device settings yet, so these two checks show that ELD
        // and DVIR are allowed by default.
        assertTrue(FeatureExtensionsKt.isEldEnabled(features, prefs));
        assertTrue(FeatureExtensionsKt.isDvirEnabled(features, prefs));
        assertFalse(FeatureExtensionsKt.isWorkOrderEnabled(features, prefs));
        // DVIR is still in the account set, so the false result below comes from the device
        // setting alone.
        prefs.setDvirEnabled(false);
        assertFalse(FeatureExtensionsKt.isDvirEnabled(features, prefs));
        // This is the reverse case: the device now allows work orders, but WORK_ORDER is not in
        // the account set, so the result stays false.
        prefs.setWorkOrderEnabled(true);
        assertFalse(FeatureExtensionsKt.isWorkOrderEnabled(features, prefs));
    }
}
