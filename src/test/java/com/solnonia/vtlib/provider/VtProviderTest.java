/*
 * Tests drive VtProvider through a ContentResolver. They insert, read, update and delete rows of
 * the driver history and driver daily tables. They also check that a batch with a failing step
 * throws OperationApplicationException and leaves its earlier insert undone. setUp registers a new
 * provider under the contract's authority before each test, and each test checks its rows through
 * the two private helpers, which query by _id.
 */
package com.solnonia.vtlib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A driver history record and a daily go through VtProvider the way the DAOs use it. */
@RunWith(RobolectricTestRunner.class)
public class VtProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registering under the contract's authority lets the application's resolver route the
        // table URIs to this provider instance.
        Robolectric.buildContentProvider(VtProvider.class).create(ProviderContract.instance.getAuthority());
        resolver = ApplicationProvider.getApplicationContext().getContentResolver();
    }

    @Test
    public void driverHistorySavedReadUpdatedDeleted() {
        Uri table = ProviderContract.DriverHistoryContract.getUri();
        ContentValues values = new ContentValues();
        values.put("event_type", "Driving");
        values.put("event_time", 1_700_000_000_000L);
        values.put("record_status", "Active");
        values.put("uuid", "a-uuid");
        values.put("rest_state", "NONE");
        Uri row = resolver.insert(table, values);
        // parseId reads the last path segment of the returned URI, so the insert must answer with
        // a row URI that ends in the new id.
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        assertEquals("Driving", readString(table, id, "event_type"));

        ContentValues change = new ContentValues();
        change.put("event_type", "OnDuty");
        // update returns the number of rows changed, and the _id selection matches only the row
        // just inserted, so the expected count is 1.
        assertEquals(1, resolver.update(table, change, "_id=?", new String[]{String.valueOf(id)}));
        assertEquals("OnDuty", readString(table, id, "event_type"));

        // No selection is given here, so the provider is expected to take the row id from the row
        // URI itself.
        assertEquals(1, resolver.delete(row, null, null));
        assertFalse(exists(table, id));
    }

    @Test
    public void driverDailySavedReadUpdatedDeleted() {
        Uri table = ProviderContract.DriverDailyContract.getUri();
        ContentValues values = new ContentValues();
        values.put("log_date", "2026-12-12");
        values.put("user_id", 7);
        values.put("certified", 0);
        Uri row = resolver.insert(table, values);
        long id = ContentUris.parseId(row);

        assertEquals("2026-12-12", readString(table, id, "log_date"));

        ContentValues change = new ContentValues();
        change.put("certified", 1);
        assertEquals(1, resolver.update(table, change, "_id=?", new String[]{String.valueOf(id)}));
        // certified was stored as the integer 1, and getString returns it as the text "1".
        assertEquals("1", readString(table, id, "certified"));

        // Unlike the history test, this delete uses the table URI with an _id selection.
        assertEquals(1, resolver.delete(table, "_id=?", new String[]{String.valueOf(id)}));
        assertFalse(exists(table, id));
    }

    @Test
    public void aBatchWhoseOperationFailsIsReportedAndLeavesNothing() throws Exception {
        Uri table = ProviderContract.DriverHistoryContract.getUri();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(table).withValue("event_type", "Driving").withValue("event_time", 1_700_000_000_000L)
                .withValue("record_status", "Active").withValue("uuid", "b-uuid").withValue("rest_state", "NONE").build());
        // The record to change is not there: the update meets none of the one row it expects.
        batch.add(ContentProviderOperation.newUpdate(table).withSelection("uuid=?", new String[]{"no-such-uuid"})
                .withValue("event_type", "OnDuty").withExpectedCount(1).build());
        boolean reported = false;
        try {
            // The update matches 0 rows instead of its expected 1, so applyBatch throws rather
            // than returning results.
            resolver.applyBatch(ProviderContract.instance.getAuthority(), batch);
        } catch (OperationApplicationException e) {
            reported = true;
        }
        assertTrue(reported);
        // No b-uuid row means the insert earlier in the same batch was rolled back, so the batch
        // acts as one unit.
        try (Cursor c = resolver.query(table, null, "uuid=?", new String[]{"b-uuid"}, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    private String readString(Uri table, long id, String column) {
        // The assertion makes a missing row fail the test instead of returning null. Index 0 is
        // the single projected column.
        try (Cursor c = resolver.query(table, new String[]{column}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private boolean exists(Uri table, long id) {
        // A null projection selects all columns, and moveToFirst is true when at least one row
        // matches the id.
        try (Cursor c = resolver.query(table, null, "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst();
        }
    }
}
