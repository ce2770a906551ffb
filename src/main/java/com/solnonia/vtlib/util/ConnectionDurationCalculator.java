/*
 * Reports how long an asset's currently open connection has lasted, from the begin timestamp of
 * its open status record up to the present moment. The database helper is supplied once at
 * construction and queried again on every call, so no result is cached between calls.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Only calculates the current connection duration. Does not account for durations of prior connections, if they exist.
 */
public final class ConnectionDurationCalculator {

    private final DeviceManagerConnectionStatusDbHelper dbHelper;

    public ConnectionDurationCalculator(DeviceManagerConnectionStatusDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public final Duration getConnectionDuration(IAsset asset) {
        Duration result;
        Duration duration;
        if (asset == null) {
            duration = Duration.ZERO;
            result = duration;
        } else {
            // A null asset, or an asset with no open record, yields Duration.ZERO rather than
            // null, so callers can always add or compare the result.
            DeviceManagerConnectionStatus status = this.dbHelper.findOpenByAssetId(asset.getId());
            if (status != null) {
                duration = new Duration(status.getBeginTimestamp(), DateTime.now());
            } else {
                duration = Duration.ZERO;
            }

            result = duration;
        }

        return result;
    }
}
