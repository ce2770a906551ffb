package com.caltafen.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One ELD data line of the IOSiX BLE device decodes into the record the app's EldBleManager reads. */
public class RecordParserTest {

    @Test
    public void decodesADataRecordLine() {
        String line = "Data: 1,D42,12345.6,42.5,-83.25,88.0,200.0,90.0,20.0,03/01/26,08:30:00,50.0,2.5,1200,30,0,0,12.6,0,none\r\n";

        assertEquals(EldEventType.ELD_DATA_RECORD, RecordParser.parse(line));

        EldDataRecord record = EldSession.getInstance().getDataRecord();
        assertEquals(12345.6, record.getOdometer(), 0.001);
        assertEquals(42.5, record.getLatitude(), 0.001);
        assertEquals(-83.25, record.getLongitude(), 0.001);
        assertEquals(88.0, record.getSpeed(), 0.001);
        assertEquals(1200.5, record.getEngineHours(), 0.001);
    }
}
