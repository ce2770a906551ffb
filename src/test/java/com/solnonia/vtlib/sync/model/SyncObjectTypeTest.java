package com.solnonia.vtlib.sync.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A push message names the record type and request to sync; both parse back to the app's types. */
public class SyncObjectTypeTest {

    @Test
    public void parsesThePushMessageNames() {
        assertEquals(SyncObjectType.DRIVER_HISTORY, SyncObjectType.fromString("driverHistory"));
        assertEquals(SyncObjectType.DVIR_FORM_RECORD, SyncObjectType.fromString("DVIR_FORM_RECORD"));
        assertNull(SyncObjectType.fromString("noSuchType"));
        assertEquals(RequestType.FULL_SYNC, RequestType.fromString("FULL"));
        assertNull(RequestType.fromString(null));
    }
}
