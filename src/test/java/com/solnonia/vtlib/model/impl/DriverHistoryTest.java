/*
 * Plain JUnit tests, with no Android runner, for DriverHistory's builder and its JSON form. The
 * first test builds an on-duty record and checks the defaults the builder fills in, along with the
 * times and durations derived from the event time and a later end. The second copies a record
 * through Builder(original) into an edit and checks that a remark is not processed. The third
 * sends a fully filled record through Gson with the project's Joda adapters and ExposeFlag and
 * compares each field after the trip back.
 */
package com.solnonia.vtlib.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.json.adapter.DateTimeAdapter;
import com.solnonia.vtlib.json.adapter.DurationAdapter;
import com.solnonia.vtlib.json.adapter.LocalDateAdapter;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.junit.Test;

/** The history record that driver events build, and its JSON form for sync. */
public class DriverHistoryTest {

    /**
     * A fixed UTC instant keeps the expected times independent of the machine's zone.
     */
    private static final DateTime T = new DateTime(2026, 3, 2, 8, 30, DateTimeZone.UTC);

    /** A driver event's record: the driver's origin, active, at the event's time, with its note. */
    @Test
    public void driverEventRecordHasOriginStatusAndTimes() {
        IDriverHistory h = new DriverHistory.Builder()
                .withEventType(EventType.OnDuty)
                .withEventTime(T)
                .withRecordOrigin(RecordOrigin.Driver)
                .note("pre-trip")
                .build();
        // The end is set after build, and the end time and duration below are read from it.
        h.setEndTimestamp(T.plusHours(2));

        // No status was given, so Active comes from the builder.
        assertEquals(RecordStatus.Active, h.getRecordStatus());
        assertEquals(RecordOrigin.Driver, h.getOrigin());
        assertEquals(T, h.getWindowStart());
        assertEquals(T, h.getStartTime());
        assertEquals(T.plusHours(2), h.getEndTime());
        // getDuration is end minus start, here 2 h; calcDuration measures from the start to the
        // instant given, here 30 min.
        assertEquals(Duration.standardHours(2), h.getDuration());
        assertEquals(Duration.standardMinutes(30), h.calcDuration(T.plusMinutes(30)));
        assertEquals("pre-trip", h.getRecordLabel());
        // isProcessed is true for this on-duty event and false for the remark in the next test.
        assertTrue(h.isProcessed());
    }

    /** An edit of a record keeps its time and marks the change; a remark does not count as duty status. */
    @Test
    public void editAndRemarkRules() {
        IDriverHistory original = new DriverHistory.Builder().withEventType(EventType.Driving).withEventTime(T).build();
        // Builder(original) starts from the original's fields, so the event time carries over
        // while source, edited flag and event type are replaced.
        IDriverHistory edited = new DriverHistory.Builder(original).source("wrong status").edited(true)
                .eventType(EventType.OnDuty).build();
        assertEquals(T, edited.getEventTime());
        assertEquals(EventType.OnDuty, edited.getEventType());
        assertEquals("wrong status", edited.getSource());
        assertTrue(edited.isEdited());

        IDriverHistory remark = new DriverHistory.Builder().withEventType(EventType.Remark).withEventTime(T).build();
        assertFalse(remark.isProcessed());
    }

    /** A record goes to the server's JSON and back through the project's Gson adapters unchanged. */
    @Test
    public void jsonRoundTrip() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(Duration.class, new DurationAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .addSerializationExclusionStrategy(new ExposeFlag(true))
                .addDeserializationExclusionStrategy(new ExposeFlag(false))
                .create();
        UUID uuid = UUID.randomUUID();
        // The cast gives access to DriverHistory's own getters, such as getRecordOrigin and
        // getOdometerKm, which the assertions read.
        DriverHistory h = (DriverHistory) new DriverHistory.Builder()
                .withEventType(EventType.Sleeper)
                .withEventTime(T)
                .withRecordOrigin(RecordOrigin.Auto)
                .setRecordStatusBuilder(RecordStatus.InactiveChangeRequested)
                .withLocation("3 mi N Springfield, IL")
                .withNote("rest")
                .withOdometerKm(1234.5)
                .setEngineHours(Duration.standardHours(812))
                .setUserServerId(42L)
                .setUuid(uuid)
                .build();
        // The server id is set after build, and the JSON carries it under the key id, as the next
        // assertion checks.
        h.setServerId(77L);

        JsonObject json = gson.toJsonTree(h).getAsJsonObject();
        assertEquals(77L, json.get("id").getAsLong());
        assertEquals(42L, json.get("userId").getAsLong());

        DriverHistory back = gson.fromJson(json, DriverHistory.class);
        assertEquals(77L, back.getServerId());
        assertEquals(EventType.Sleeper, back.getEventType());
        // isEqual compares instants only; assertEquals would also compare the chronology, and with
        // it the zone DateTimeAdapter gives back.
        assertTrue(T.isEqual(back.getEventTime()));
        assertEquals(RecordOrigin.Auto, back.getRecordOrigin());
        assertEquals(RecordStatus.InactiveChangeRequested, back.getRecordStatus());
        assertEquals("3 mi N Springfield, IL", back.getLocation());
        assertEquals("rest", back.getNote());
        // A delta of 0 demands exact equality, which holds because 1234.5 is exactly representable
        // as a double.
        assertEquals(1234.5, back.getOdometerKm(), 0.0);
        assertEquals(Duration.standardHours(812), back.getEngineHours());
        assertEquals(42L, back.getUserServerId());
        assertEquals(uuid, back.getUuid());
    }

    /** Skips a field whose @Expose turns off this direction, as the app's Gson does. */
    private static final class ExposeFlag implements ExclusionStrategy {
        private final boolean serialize;

        ExposeFlag(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // A field without @Expose is kept in both directions; with it, serialize picks which
            // flag is read. For example, @Expose(deserialize = false) is written by toJson and
            // skipped by fromJson.
            return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }
}
