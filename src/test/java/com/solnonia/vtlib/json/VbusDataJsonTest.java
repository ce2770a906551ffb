/*
 * Checks that a VbusData record, serialized by a Gson configured like the app's, gets the server's
 * field names and value forms, and that reading the JSON back restores each synced field. gson()
 * registers DateTimeAdapter, the VbusDataParser factory built on the asset and driver-history
 * providers for the Robolectric application, and two ExposeFlag strategies that apply @Expose per
 * direction. The test asserts on the JSON tree first and then on the record rebuilt from it.
 */
package com.solnonia.vtlib.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.solnonia.vtlib.adapters.VbusDataParser;
import com.solnonia.vtlib.json.adapter.DateTimeAdapter;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A vehicle-bus record goes to the server's JSON and back through the app's Gson adapters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VbusDataJsonTest {

    /** The Gson set up as the app's API module does, with the adapters a vbus record needs. */
    private static Gson gson(Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapterFactory(new VbusDataParser(new AssetProvider(context), new DriverHistoryProvider(context)))
                .addSerializationExclusionStrategy(new ExposeFlag(true))
                .addDeserializationExclusionStrategy(new ExposeFlag(false))
                .create();
    }

    private static final class ExposeFlag implements ExclusionStrategy {
        private final boolean serialize;

        ExposeFlag(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            // Whole classes are never skipped.
            return false;
        }
    }

    @Test
    public void survivesTheRoundTrip() {
        Gson gson = gson(RuntimeEnvironment.getApplication());
        VbusData data = new VbusData();
        data.setServerId(42L);
        data.setVin("3B7HC13Z2WG155910");
        data.setOdometer(1234.5);
        data.setVehicleSpeed(61.0);
        data.setIgnition(true);
        data.setSeatBelt(false);
        data.setTimestamp(new DateTime("2026-03-01T08:30:00.000Z"));
        data.setManager("Geotab");

        // toJsonTree runs the registered factory, so the flag, id and exclusion rules can be
        // checked on the tree before any string is produced.
        JsonObject json = gson.toJsonTree(data).getAsJsonObject();
        // flags go to the server as 1 and 0, the server id as "id", live reader state not at all
        assertEquals(1, json.get("ignition").getAsInt());
        assertEquals(0, json.get("seatBelt").getAsInt());
        assertEquals(42L, json.get("id").getAsLong());
        // has tests whether the key is present, so manager and assetId must be absent, not merely
        // null.
        assertFalse(json.has("manager"));
        assertFalse(json.has("assetId"));

        VbusData back = gson.fromJson(json, VbusData.class);
        assertEquals(42L, back.getServerId());
        assertEquals("3B7HC13Z2WG155910", back.getVin());
        assertEquals(1234.5, back.getOdometer(), 0.0);
        assertEquals(61.0, back.getVehicleSpeed(), 0.0);
        assertTrue(back.getIgnition());
        assertFalse(back.getSeatBelt());
        // Timestamps are compared as epoch millis, so a zone change through DateTimeAdapter passes
        // as long as the instant is kept.
        assertEquals(data.getTimestamp().getMillis(), back.getTimestamp().getMillis());
        // manager was not written to the JSON, so it comes back null.
        assertNull(back.getManager());
    }
}
