/*
 * Reads one comma-separated status line per call from the stream connection's input and copies its
 * fields into the VbusData the caller passes in. Bytes are gathered up to the LF, and an end of
 * stream before it raises IOException. Lines with fewer than 32 fields are dropped without
 * touching data. A field that fails to parse as a number ends the call early.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;

import org.joda.time.DateTime;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observer;

/**
 * Bluetooth classic (RFCOMM) reader of the ATrack AU7 and AX9 models. It reads the same status
 * lines as AtrackConnection, one per loop, ending in CR LF.
 */
public final class AtrackClassicDataReader extends StreamReader {

    public AtrackClassicDataReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession,
                                   Handler workerHandler, VbusVehicle selectedVehicle, String managerName,
                                   StreamConnection streamAdapter, Observer<VbusData> vbusCachedDataObserver,
                                   Observer<VbusData> vbusDataObserver, ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, streamAdapter,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }

    @Override
    protected void readData(VbusData data) throws IOException {
        InputStream in = getStreamConnection().getInputStream();
        StringBuilder line = new StringBuilder();
        // Each byte is cast straight to a char, so the line is read as single-byte text. The CR
        // before the LF stays in the builder until trim removes it.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("ATrack stream closed");
            line.append((char) c);
        }
        String[] parts = line.toString().trim().replace("\u001A", "").split(",");
        // Shorter lines are command replies, not status reports.
        if (parts.length < 32) return;
        // Fields are set one by one. When a number fails to parse, the fields set before it stay
        // on data and the VIN at index 31 is not set.
        try {
            // Seconds times 1000 gives the milliseconds DateTime expects; e.g. 60 becomes 60000 ms
            // after the epoch.
            data.setTimestamp(new DateTime(Long.parseLong(parts[5]) * 1000)); // UNIX timestamp
            // e.g. -73500000 becomes -73.5 degrees.
            data.setLongitude(Double.parseDouble(parts[8]) / 1e6); // microdegrees
            data.setLatitude(Double.parseDouble(parts[9]) / 1e6);
            // The GPS, speed and engine-hours stamps are the phone's time at parsing, not the
            // line's own timestamp from index 5.
            data.setGpsTimestamp(DateTime.now());
            data.setSpeed(Double.parseDouble(parts[15]));
            data.setSpeedTimestamp(DateTime.now());
            data.setFuelLevel(Double.parseDouble(parts[26]) / 10.0); // 1/10 percent
            data.setEngineHours(Double.parseDouble(parts[27]) / 8.0); // 8ths of an hour
            data.setEngineHoursTimestamp(DateTime.now());
        } catch (NumberFormatException e) {
            return;
        }
        data.setVin(parts[31]);
    }
}
