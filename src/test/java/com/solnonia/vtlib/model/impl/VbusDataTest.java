package com.solnonia.vtlib.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A vehicle-bus sample keeps what a device reader sets, under the names the consumers read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VbusDataTest {

    @Test
    public void keepsTheValuesAReaderSets() {
        DateTime now = new DateTime(2026, 3, 1, 8, 30);
        VbusData data = new VbusData();
        data.setRpm(1200.0);
        data.setRpmTimestamp(now);
        data.setSpeed(88.5);
        data.setSpeedTime(now);
        data.setOdometer(1000.0);
        data.setOdometerTime(now);
        data.setEngineHours(12.5);
        data.setIgnitionOn(true);
        data.setVin("3B7HC13Z2WG155910");

        // the HOS side reads them under its own names
        assertEquals(1200.0, data.getEngineRpm(), 0.0);
        assertEquals(88.5, data.getWheelBasedSpeed(), 0.0);
        assertEquals(88.5, data.getSpeedKph(), 0.0);
        assertEquals(now, data.getSpeedTimestamp());
        assertEquals(1000.0, data.getOdometerKm(), 0.0);
        assertEquals(now, data.getOdometerTimestamp());
        assertEquals(12.5, data.getEngineTotalHours(), 0.0);
        assertTrue(data.getIgnition());

        VbusData copy = data.copy();
        assertEquals(data, copy);
        assertEquals("3B7HC13Z2WG155910", copy.getVin());
        assertEquals(now, copy.getRpmTimestamp());
    }

    @Test
    public void takesWholeAndFractionalReadings() {
        VbusData data = new VbusData();
        data.setRpm(Integer.valueOf(800));
        data.setFuelLevel(57);
        data.setHeading(Double.valueOf(271.6));

        assertEquals(800.0, data.getRpm(), 0.0);
        assertEquals(57.0, data.getFuelLevel(), 0.0);
        assertEquals(Integer.valueOf(271), data.getHeading());
    }
}
