package com.caltafen.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedPeriodicRecordTest {
    @Test
    public void readsTheColumnsOfAPeriodicRecordAndZeroForOneThatDoesNotParse() {
        CachedPeriodicRecord record = new CachedPeriodicRecord("P,12345.6,45.5,-73.6,x,55.0,1.5,7,180,1,2,101.3,5000,42\r\n");

        assertEquals(12345.6, record.getOdometer(), 0.001);
        assertEquals(45.5, record.getLatitude(), 0.001);
        assertEquals(-73.6, record.getLongitude(), 0.001);
        assertEquals(0.0, record.getAltitude(), 0.001);
        assertEquals(55.0, record.getFuelLevel(), 0.001);
        assertEquals(1.5, record.getFuelRate(), 0.001);
        assertEquals(42, record.index);
    }
}
